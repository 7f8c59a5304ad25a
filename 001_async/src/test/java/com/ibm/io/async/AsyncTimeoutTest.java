/*
 * Drops the pool to one handler and parks it in a one-byte socket read, so every file request
 * queued after it waits. release sends a byte, then waits for one more read, which proves all
 * earlier requests are done. The tests use this to check timeouts, cancellation, waits, listeners
 * and the dropping of timer tasks. The pool and socket are static and shared by all tests, and the
 * earlier handler limit is restored at the end.
 */
package com.ibm.io.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One handler thread, held by a socket read that no data has reached, keeps file requests
 * queued.
 */
public class AsyncTimeoutTest {

    /**
     * The limit in force before the class ran, restored afterwards because every test shares the
     * pool.
     */
    private static int maxHandlers;

    private static AsyncServerSocketChannel server;

    private static Socket client;

    private static AsyncSocketChannel accepted;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AsyncFileChannel channel;

    @BeforeClass
    public static void oneHandler() throws Exception {
        maxHandlers = AbstractAsyncChannel.getResultThreadManager().getMaxHandlers();
        // The tests rely on this single handler taking requests one at a time, in queue order.
        AbstractAsyncChannel.getResultThreadManager().setMaxHandlers(1);
        server = AsyncServerSocketChannel.open();
        server.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        client = new Socket(InetAddress.getLoopbackAddress(), server.socket().getLocalPort());
        accepted = server.accept();
    }

    @AfterClass
    public static void restore() throws Exception {
        client.close();
        accepted.close();
        server.close();
        AbstractAsyncChannel.getResultThreadManager().setMaxHandlers(maxHandlers);
    }

    @Before
    public void openFile() throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write("01234567".getBytes("US-ASCII"));
        out.close();
        // A fresh 8-byte file for each test, so a 4-byte read at offset 0 always gets 4 bytes.
        channel = AsyncFileChannel.open(file, "r");
    }

    private IAsyncFuture hold() {
        // No byte has been sent yet, so the only handler blocks in this read until release.
        return accepted.read(ByteBuffer.allocate(1));
    }

    private void release(IAsyncFuture held) throws Exception {
        // The single byte fills the held read's one-byte buffer, hence the count of 1.
        client.getOutputStream().write(1);
        assertEquals(1, held.getByteCount());
        // The only handler takes requests in order: once this one is done, so are the earlier.
        channel.read(ByteBuffer.allocate(1), 0).getByteCount();
    }

    private static void assertUntouched(ByteBuffer buffer) {
        assertEquals(0, buffer.position());
        // Position 0 and all-zero contents mean no transfer ever wrote into the buffer.
        assertArrayEquals(new byte[buffer.capacity()], buffer.array());
    }

    @Test
    public void requestsNotDoneInTimeFailAndAreSkipped() throws Exception {
        IAsyncFuture held = hold();
        AsyncFileChannelHelper helper = new AsyncFileChannelHelper(channel);
        ByteBuffer one = ByteBuffer.allocate(4);
        ByteBuffer[] two = { ByteBuffer.allocate(4), ByteBuffer.allocate(4) };
        // Both requests wait behind the held read, so their 300 timeouts pass before the handler
        // reaches them.
        IAsyncFuture oneFuture = helper.read(one, 0, 300);
        IAsyncMultiFuture twoFuture = helper.read(two, 0, 300);
        try {
            oneFuture.getByteCount();
            fail("one buffer in time");
        } catch (AsyncTimeoutException expected) {
        }
        try {
            twoFuture.getByteCount();
            fail("two buffers in time");
        } catch (AsyncTimeoutException expected) {
        }
        release(held);
        // The timed-out request was skipped when the handler reached it, because its future was
        // already complete.
        assertUntouched(one);
        // The executor had started the first buffer; it starts no other.
        assertUntouched(two[1]);
    }

    @Test
    public void cancelAndWaitForCompletion() throws Exception {
        IAsyncFuture held = hold();
        ByteBuffer cancelled = ByteBuffer.allocate(4);
        IAsyncFuture future = channel.read(cancelled, 0);
        // Cancelled while still queued, so the handler later finds it complete and never transfers
        // into cancelled.
        future.cancel();
        try {
            future.getByteCount();
            fail("cancelled");
        } catch (AsyncCancelledException expected) {
            assertEquals(AsyncProperties.getMessage("aio_operation_cancelled"),
                    expected.getMessage());
        }

        final IAsyncFuture pending = channel.read(ByteBuffer.allocate(4), 0);
        long start = System.currentTimeMillis();
        try {
            pending.waitForCompletion(200);
            fail("completed in time");
        } catch (AsyncTimeoutException expected) {
        }
        assertTrue(System.currentTimeMillis() - start >= 190);
        assertFalse(pending.isCompleted());
        release(held);
        // A timeout of 0 waits without limit; the future is already complete, so the call returns
        // at once.
        pending.waitForCompletion(0);
        assertEquals(4, pending.getByteCount());
        assertUntouched(cancelled);
    }

    @Test
    public void listenersAreCalledOnceOnCompletion() throws Exception {
        final List<Object> calls = new ArrayList<Object>();
        ICompletionListener listener = new ICompletionListener() {
            public void futureCompleted(IAbstractAsyncFuture future, Object state) {
                calls.add(future);
                calls.add(state);
            }
        };
        IAsyncFuture held = hold();
        IAsyncFuture future = channel.read(ByteBuffer.allocate(4), 0);
        // The future is still queued, so the listener is only registered.
        future.addCompletionListener(listener, "pending");
        assertTrue(calls.isEmpty());
        release(held);
        // fireCompletionActions ran on the handler thread before that thread took release's later
        // request, so both entries are present.
        assertEquals(2, calls.size());
        assertSame(future, calls.get(0));
        assertEquals("pending", calls.get(1));

        future.addCompletionListener(listener, "complete");
        // The future is complete, so this call runs at once on the test thread and appends entries
        // 2 and 3.
        assertEquals("complete", calls.get(3));

        final List<Runnable> pooled = new ArrayList<Runnable>();
        IResultThreadManager manager = AbstractAsyncChannel.getResultThreadManager();
        IThreadPool pool = manager.getThreadPool();
        // This pool records the task and runs it inline, so the result is visible right after the
        // call; finally restores the shared pool.
        manager.setThreadPool(new IThreadPool() {
            public void execute(Runnable task) {
                pooled.add(task);
                task.run();
            }
        });
        try {
            future.addCompletionListener(listener, "pooled", true);
        } finally {
            manager.setThreadPool(pool);
        }
        // A single task shows that the completed future took the pooled path.
        assertEquals(1, pooled.size());
        assertEquals("pooled", calls.get(5));
    }

    @Test
    public void timerIsDroppedWhenTheRequestIsDoneFirst() throws Exception {
        // A busy timer thread leaves a cancelled task in the queue, where purge counts it.
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        TimeoutHandler.initialize();
        TimeoutHandler.theTimer.schedule(new TimerTask() {
            public void run() {
                running.countDown();
                try {
                    done.await();
                } catch (InterruptedException e) {
                }
            }
        }, 0);
        running.await();
        try {
            IAsyncFuture held = hold();
            // The timeout is long enough never to run during the test.
            IAsyncFuture future = new AsyncFileChannelHelper(channel).read(
                    ByteBuffer.allocate(4), 0, 60000);
            release(held);
            assertEquals(4, future.getByteCount());
            // Timer.purge returns how many cancelled tasks it removes; 1 is the read's timeout
            // task, which was still queued when the read finished first.
            assertEquals(1, TimeoutHandler.theTimer.purge());
        } finally {
            // Lets the timer thread go even when an assertion fails.
            done.countDown();
        }
    }
}
