/*
 * Both success and failure take completedSemaphore, and both give way to an earlier completion
 * such as a cancel or a timeout.
 */
package com.ibm.io.async;

import java.nio.ByteBuffer;

/**
 * Future for a transfer over one buffer; a successful completion advances its position.
 */
final class AsyncFuture extends AbstractAsyncIOFuture implements IAsyncFuture {
    private final ByteBuffer buffer;

    AsyncFuture(AbstractAsyncChannel channel, ByteBuffer buffer) {
        super(channel);
        this.buffer = buffer;
    }

    void completed(Exception throwable, long byteCount) {
        // An error leaves the buffer as it is; getByteCount throws it, so no count is kept.
        cancel(throwable);
    }

    void completed(long bytesAffected) {
        synchronized (completedSemaphore) {
            if (completed) {
                return;
            }
            this.byteCount = bytesAffected;
            // Adds the count to the caller's position: a buffer at position 2 that takes 3 bytes
            // ends at 5. A future that completed earlier returns above and leaves the buffer
            // untouched.
            buffer.position(buffer.position() + (int) bytesAffected);
            fireCompletionActions();
        }
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
