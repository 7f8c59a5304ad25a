/*
 * Future that is already finished when built, holding either a byte count or an IOException or
 * RuntimeException. Waiting and cancel do nothing, and timeouts are ignored. Listeners are called
 * at once, either on the calling thread or handed to the thread pool of the result thread manager.
 */
package com.ibm.io.async;

import java.io.IOException;
import java.nio.ByteBuffer;

final class CompletedFuture implements IAsyncFuture {
    final ByteBuffer buffer;

    final long byteCount;

    final Exception exception;

    final AbstractAsyncChannel channel;

    CompletedFuture(AbstractAsyncChannel channel, ByteBuffer buffer, long byteCount) {
        this(channel, buffer, byteCount, null);
    }

    /**
     * Failures record a byte count of 0.
     */
    CompletedFuture(AbstractAsyncChannel channel, ByteBuffer buffer, IOException exception) {
        this(channel, buffer, 0, exception);
    }

    CompletedFuture(AbstractAsyncChannel channel, ByteBuffer buffer, RuntimeException exception) {
        this(channel, buffer, 0, exception);
    }

    /**
     * Only the public constructors' exception types reach here, which is why getByteCount can cast
     * any non-IO exception to RuntimeException.
     */
    private CompletedFuture(AbstractAsyncChannel channel, ByteBuffer buffer,
           long byteCount, Exception exception) {
        this.buffer = buffer;
        this.byteCount = byteCount;
        this.exception = exception;
        this.channel = channel;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getByteCount() throws IOException {
        if (exception == null) {
            return byteCount;
        }
        if (exception instanceof IOException) {
            throw (IOException) exception;
        } else {
            throw (RuntimeException) exception;
        }
    }

    /**
     * The timeout is ignored because the result is already present.
     */
    public long getByteCount(long timeout) throws IOException {
        return getByteCount();
    }

    public void addCompletionListener(ICompletionListener listener,
            final Object state) {
        // Called on the caller's thread before this method returns.
        listener.futureCompleted(this, state);
    }

    public void cancel() {
    }

    public boolean isCompleted() {
        return true;
    }

    public void waitForCompletion() {
    }

    public void waitForCompletion(long timeout) {
    }
    
    public String toString() {
        StringBuffer stringBuf = new StringBuffer();
        stringBuf.append("CompletedFuture(");
        stringBuf.append("byteCount=").append(byteCount);
        stringBuf.append(", exception=").append(exception);
        stringBuf.append(", buffer=").append(buffer);
        stringBuf.append(")");
        return stringBuf.toString();
    }

    public void addCompletionListener(final ICompletionListener listener,
            final Object state, boolean alwaysOnPooledThread)
            throws InterruptedException {
        if (alwaysOnPooledThread) {
            final CompletedFuture myself = this;
            // The listener runs later on a pool thread, and this call returns without waiting for
            // it. The pool's execute may throw InterruptedException to the caller.
            AbstractAsyncChannel.getResultThreadManager().getThreadPool().execute(new Runnable() {
                public void run() {
                    listener.futureCompleted(myself, state);
                }
            });
        } else {
            listener.futureCompleted(this, state);
        }
    }
}
