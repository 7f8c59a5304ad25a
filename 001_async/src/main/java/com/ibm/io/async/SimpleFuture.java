/*
 * Connection-style future that carries no byte count. complete waits for completion, then rethrows
 * a stored InterruptedException, AsyncTimeoutException or IOException, or returns normally.
 */
package com.ibm.io.async;

import java.io.IOException;

final class SimpleFuture extends AsyncChannelFuture implements IConnectionFuture {

    SimpleFuture(AbstractAsyncChannel parentChannel) {
        super(parentChannel);
    }

    public void complete() throws InterruptedException, IOException {
        try {
            this.complete(0);
        } catch (AsyncTimeoutException ate) {
            // A timeout of 0 will never expire.
            assert (false);
        }
    }

    public void complete(long timeout) throws InterruptedException,
            AsyncTimeoutException, IOException {
        Trace.logger.entering("SimpleFuture","complete",new Long(timeout));
        // Waits first; the stored exception is checked only after completion, and only the three
        // types below are rethrown.
        waitForCompletion(timeout);
        if (exception != null) {
            if (exception instanceof InterruptedException) {
                throw (InterruptedException) exception;
            }
            if (exception instanceof AsyncTimeoutException) {
                throw (AsyncTimeoutException) exception;
            }
            if (exception instanceof IOException) {
                throw (IOException) exception;
            }
        }
    }
}
