/*
 * Accepts a loopback connection and checks four things about reads: they complete only when bytes
 * arrive, they append to the same buffer, they fail with EOFException once the peer closes, and
 * they fail with ClosedChannelException after close.
 */
package com.ibm.io.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

import org.junit.Test;

public class AsyncServerSocketChannelTest {

    @Test
    public void acceptsAndReadsWhenBytesArrive() throws Exception {
        AsyncServerSocketChannel server = AsyncServerSocketChannel.open();
        server.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.socket().getLocalPort());
        AsyncSocketChannel channel = server.accept();

        ByteBuffer buffer = ByteBuffer.allocate(64);
        IAsyncFuture first = channel.read(buffer);
        // No bytes have been sent, so the read cannot have completed.
        assertFalse(first.isCompleted());
        client.getOutputStream().write("first".getBytes("US-ASCII"));
        assertEquals(5, first.getByteCount());
        // Reading into the same buffer continues at position 5.
        IAsyncFuture second = channel.read(buffer);
        client.getOutputStream().write("second part".getBytes("US-ASCII"));
        assertEquals(11, second.getByteCount());
        assertEquals("firstsecond part", new String(buffer.array(), 0, buffer.position(),
                "US-ASCII"));

        IAsyncFuture last = channel.read(buffer);
        // The peer's close makes the pending read return -1 with nothing moved, which ends the
        // future with EOFException.
        client.close();
        try {
            last.getByteCount();
            fail("read after the peer closed");
        } catch (EOFException expected) {
        }
        channel.close();
        assertFalse(channel.isOpen());
        try {
            // The channel is closed, so the read is never queued.
            channel.read(buffer).getByteCount();
            fail("read after close");
        } catch (ClosedChannelException expected) {
        }
        server.close();
        assertFalse(server.isOpen());
    }
}
