/*
 * Future for one operation spread over several buffers. Only the first completion takes effect,
 * and on success the total byte count is spread across the buffers in order, advancing each
 * position. It can be created already finished with an exception or a count. Cancelling it also
 * stops the executor tied to it, if any.
 */
package com.ibm.io.async;

import java.io.IOException;
import java.nio.ByteBuffer;

final class AsyncMultiFuture extends AbstractAsyncIOFuture implements
        IAsyncMultiFuture {
    private final ByteBuffer[] buffers;

    private Executor ex = null;

    AsyncMultiFuture(AbstractAsyncChannel channel, ByteBuffer[] buffers) {
        super(channel);
        this.buffers = buffers;
    }

    AsyncMultiFuture(AbstractAsyncChannel channel, ByteBuffer[] buffers, IOException ae) {
        this(channel, buffers);
        // A byte count of 0 is recorded with the failure.
        completed(ae, 0);
    }

    AsyncMultiFuture(AbstractAsyncChannel channel, ByteBuffer[] buffers, RuntimeException ae) {
        this(channel, buffers);
        completed(ae, 0);
    }

    AsyncMultiFuture(AbstractAsyncChannel channel, ByteBuffer[] buffers, long bytesAffected) {
        this(channel, buffers);
        completed(bytesAffected);
    }


    @Override
    void cancel(Exception reason) {
        // After the base cancel, the executor is stopped so no further buffer operation is issued.
        // Its own completion call is ignored if this future is already completed.
        super.cancel(reason);
        if (ex != null) {
            ex.cancel(new AsyncTimeoutException());
        }
    }

    void completed(Exception throwable, long byteCount) {
        synchronized (completedSemaphore) {
            // Only the first completion counts; later calls, such as one from a cancelled
            // executor, return here.
            if (completed) {
                return;// Have a valid result.
            }

            this.byteCount = byteCount;
            this.exception = throwable;
            fireCompletionActions();
        }
    }

    void completed(long bytesAffected) {
        synchronized (completedSemaphore) {
            if (completed) {
                return;// Have a valid result.
            }

            this.byteCount = bytesAffected;
            // Fills buffers front to back. With 4 and 10 bytes remaining and 7 bytes affected, the
            // first buffer moves to its limit, 3 bytes are left, and the second buffer advances by
            // 3. The stored count keeps the original total.
            for (int i = 0; i < buffers.length; i++) {
                int bufspace = buffers[i].remaining();
                if (bytesAffected <= bufspace) {
                    buffers[i].position(buffers[i].position() + (int) bytesAffected);
                    bytesAffected = 0;
                    break;
                } else {
                    buffers[i].position(buffers[i].limit());
                    bytesAffected -= bufspace;
                }
            }
            fireCompletionActions();
        }
    }

    public ByteBuffer[] getBuffers() {
        return buffers;
    }

    public long readByteCount() {
        return byteCount;
    }

    void setExecutor(Executor ex) {
        this.ex = ex; 
    }

}
