/*
 * Futures for reads and writes that report a byte count once they finish. Implementers record
 * either the count or the failure through the two completed methods. Callers block in getByteCount
 * until completion, then get the count or have the stored exception rethrown as its own type.
 */
package com.ibm.io.async;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;

public abstract class AbstractAsyncIOFuture extends AsyncChannelFuture {

    /**
     * Stays -1 until a completion sets it; completed() with no count also stores -1.
     */
    protected volatile long byteCount = -1;

    protected AbstractAsyncIOFuture(AbstractAsyncChannel parentChannel) {
        super(parentChannel);
    }

    // Completed with no exception.
    final void completed() {
        completed(-1);
    }

    abstract void completed(long bytesAffected);

    // Completed with an error; the handler completes any I/O future through these two.
    abstract void completed(Exception throwable, long byteCount);

    public final long getByteCount() throws ClosedChannelException,
            InterruptedException, IOException, AsyncTimeoutException {
        try {
            // Delegates with timeout 0. A stored AsyncTimeoutException, such as one set when a
            // timer cancels the future, surfaces here as a timeout and is rethrown below.
            return getByteCount(0);
        } catch (AsyncTimeoutException ate) {
            // A timeout of 0 will never expire.
            if (exception != null && (exception instanceof AsyncTimeoutException)) {
                throw (AsyncTimeoutException) exception;
            }
            // Serious consistency problem:
            assert (false);
        }
        return 0; // should never get here.
    }

    public long getByteCount(long timeout) throws ClosedChannelException,
            InterruptedException, AsyncTimeoutException, IOException {
        waitForCompletion(timeout);
        // The checks run from the narrowest declared type down, and anything not matched earlier
        // is cast to IOException.
        if (exception != null) {
            if (exception instanceof ClosedChannelException) {
                throw (ClosedChannelException) exception;
            }
            if (exception instanceof InterruptedException) {
                throw (InterruptedException) exception;
            }
            if (exception instanceof AsyncTimeoutException) {
                throw (AsyncTimeoutException) exception;
            }
            if (exception instanceof RuntimeException) {
                throw (RuntimeException) exception;
            }
            // Any other stored exception is an IOException.
            throw (IOException) exception;
        }

        return byteCount;
    }

}
