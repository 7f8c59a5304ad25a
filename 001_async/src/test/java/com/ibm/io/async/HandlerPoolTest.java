/*
 * Checks that HandlerPool starts no more handler threads than maxHandlers, queues a request while
 * every handler is held, and lets a handler leave once more handlers are waiting than
 * maxEventHandlers allows. The test swaps in a thread pool that counts every thread it starts,
 * then holds handlers with socket reads that stay pending until a client writes a byte. File reads
 * on a four-byte file show when a free handler exists.
 */
package com.ibm.io.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HandlerPool as the channels use it; this JVM has started no handler before.
 */
public class HandlerPoolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts the pool's execute calls; volatile so the test thread sees increments made on
     * whichever thread calls execute.
     */
    private volatile int started = 0;

    @Test
    public void handlersFollowThePoolSettings() throws Exception {
        HandlerPool manager = (HandlerPool) AbstractAsyncChannel.getResultThreadManager();
        // Set before the first request, so every handler thread goes through this counting pool.
        manager.setThreadPool(new IThreadPool() {
            public void execute(Runnable task) {
                started++;
                new Thread(task).start();
            }
        });
        manager.setMaxHandlers(2);
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write("0123".getBytes("US-ASCII"));
        out.close();
        AsyncFileChannel channel = AsyncFileChannel.open(file, "r");
        AsyncServerSocketChannel server = AsyncServerSocketChannel.open();
        server.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Socket[] clients = new Socket[2];
        IAsyncFuture[] blocked = new IAsyncFuture[2];

        // A read that no data has reached holds the first handler; the spare runs the file read.
        blocked[0] = blockedRead(server, clients, 0);
        assertEquals(4, channel.read(ByteBuffer.allocate(4), 0).getByteCount(5000));
        // One thread is stuck on the socket read and one ran the file read.
        assertEquals(2, started);

        // With both handlers held, a request waits in the queue until one is free.
        blocked[1] = blockedRead(server, clients, 1);
        IAsyncFuture queued = channel.read(ByteBuffer.allocate(4), 0);
        try {
            // The 300 ms timeout must fire, showing the read stayed queued with no third thread.
            queued.waitForCompletion(300);
            fail("a third handler ran it");
        } catch (AsyncTimeoutException expected) {
        }
        // One byte completes the first pending socket read, freeing its handler for the queued
        // file read.
        clients[0].getOutputStream().write(1);
        assertEquals(4, queued.getByteCount(5000));

        // Past maxEventHandlers waiting handlers, one leaves.
        manager.setMaxEventHandlers(0);
        clients[1].getOutputStream().write(1);
        // Blocks until the second socket read is done, so its handler is idle again.
        blocked[1].getByteCount();
        // A handler leaves on its own thread, so the count is polled every 10 ms for up to 5
        // seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (manager.getNumHandlersInFlight() > 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(1, manager.getNumHandlersInFlight());
        // Still two: the queued read reused a handler rather than starting one.
        assertEquals(2, started);
    }

    /**
     * Connects a loopback client to the server's port, accepts it and starts a one-byte read that
     * stays pending until that client writes; the client is kept in the array so the caller can
     * write to it later.
     */
    private static IAsyncFuture blockedRead(AsyncServerSocketChannel server, Socket[] clients,
            int i) throws Exception {
        clients[i] = new Socket(InetAddress.getLoopbackAddress(), server.socket().getLocalPort());
        return server.accept().read(ByteBuffer.allocate(1));
    }
}
