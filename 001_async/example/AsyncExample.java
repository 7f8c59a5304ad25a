/*
 * Writes the second argument's UTF-8 bytes at offset 0 of the file named by the first argument,
 * then reads them back through AsyncFileChannelHelper into two slices of one array. It then sends
 * the same bytes from a plain Socket to a loopback AsyncServerSocketChannel and reads them on the
 * accepted channel. Each getByteCount waits for its request and throws that request's failure.
 */
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import com.ibm.io.async.AsyncFileChannel;
import com.ibm.io.async.AsyncFileChannelHelper;
import com.ibm.io.async.AsyncServerSocketChannel;
import com.ibm.io.async.AsyncSocketChannel;

/**
 * Writes a text to a file and reads it back into two buffers, then sends it over a loopback
 * socket and reads it there. Usage: java -cp 001_async/target/classes AsyncExample.java FILE TEXT
 */
public class AsyncExample {

    public static void main(String[] args) throws Exception {
        byte[] text = args[1].getBytes("UTF-8");
        AsyncFileChannel file = AsyncFileChannel.open(new File(args[0]), "rw");
        System.out.println("wrote " + file.write(ByteBuffer.wrap(text), 0).getByteCount()
                + " bytes");

        // Two buffers over one array, split at half the text.
        byte[] back = new byte[text.length];
        // For a 5-byte text, half is 2, so the slices cover back[0..2) and back[2..5); filling
        // both in order rebuilds the text in back.
        int half = text.length / 2;
        ByteBuffer[] halves = { ByteBuffer.wrap(back, 0, half).slice(),
                ByteBuffer.wrap(back, half, text.length - half).slice() };
        long count = new AsyncFileChannelHelper(file).read(halves, 0, 5000).getByteCount();
        System.out.println("read " + count + " bytes: " + new String(back, "UTF-8"));
        file.close();

        AsyncServerSocketChannel server = AsyncServerSocketChannel.open();
        // Port 0 lets the system choose a free port, which the client then reads back.
        server.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.socket()
                .getLocalPort());
        // Written before accept, the bytes wait in the socket until a read takes them.
        client.getOutputStream().write(text);
        AsyncSocketChannel socket = server.accept();
        ByteBuffer received = ByteBuffer.allocate(text.length);
        // A read completes with what has arrived so far.
        while (received.hasRemaining()) {
            // Each completed read advances received's position, so the loop ends once text.length
            // bytes are in.
            socket.read(received).getByteCount();
        }
        System.out.println("received: " + new String(received.array(), "UTF-8"));
        client.close();
        socket.close();
        server.close();
        // The handler and timer threads are not daemons.
        System.exit(0);
    }
}
