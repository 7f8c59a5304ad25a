/*
 * Drives an AsyncMultiFuture one buffer at a time. execute issues the operation for the current
 * index and registers this object as its listener. Each completion adds the bytes handled, moves
 * to the next buffer when the current one was fully transferred, and calls execute again. When all
 * buffers are done, or on a failure or a short transfer that ends the run, the future is completed
 * with the running total; by default each operation is a socket read.
 */
package com.ibm.io.async;

import java.nio.ByteBuffer;

class Executor implements ICompletionListener {
    AsyncMultiFuture future;

    AbstractAsyncChannel channel;

    ByteBuffer[] buffers;

    /**
     * Index of the buffer being transferred; it advances only on a full transfer.
     */
    int i = 0;

    long byteCount = 0;

    int expectedLength = 0;

    volatile boolean cancelled = false;

    Executor(AsyncMultiFuture future, AbstractAsyncChannel channel,
            ByteBuffer[] buffers) {
        this.future = future;
        // Lets the future stop this executor when the future is cancelled.
        future.setExecutor(this); 
        this.channel = channel;
        this.buffers = buffers;
    }

    public void cancel(Exception e) {
        cancelled = true;
        if (e == null) {
            e = new AsyncCancelledException();
        }
        // byteCount holds only the bytes from operations already finished.
        future.completed(e, byteCount);
    }

    public void futureCompleted(IAbstractAsyncFuture result, Object userState) {
        try {
            long bytesHandled = ((IAsyncFuture) result).getByteCount();
            byteCount += bytesHandled;
            // Example: with 8 bytes expected and 5 handled, by default the future completes with
            // the total so far. Subclasses that continue on incomplete re-issue the same buffer
            // instead.
            if (bytesHandled == expectedLength) {
                i++;
            } else if (!continueOnIncomplete()) {
                future.completed(byteCount);
                return;
            }
        } catch (Exception e) {
            future.completed(e, byteCount);
            return;
        }
        execute();
    }

    void execute() {
        // Set by cancel, so no new operation starts once the future has been completed for
        // cancellation.
        if (cancelled) {
            return;
        }
        if (i < buffers.length) {
            try {
                IAsyncFuture result = operation(i);
                // If the operation has already finished, the listener may run before this returns,
                // so execute can recurse once per buffer.
                result.addCompletionListener(this, this);
            } catch (Exception e) {
                future.completed(e, byteCount);
            }
        } else {
            // The job is done.
            future.completed(byteCount);
        }
    }

    protected IAsyncFuture operation(int loopcount) {
        expectedLength = buffers[loopcount].remaining();
        return ((AsyncSocketChannel) channel).read(buffers[loopcount]);
    }

    protected boolean continueOnIncomplete() {
        return false;
    }
}
