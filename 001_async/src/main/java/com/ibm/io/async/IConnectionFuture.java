/*
 * A future with no byte count, only complete methods that may throw IOException or a timeout.
 */
package com.ibm.io.async;

import java.io.IOException;

public interface IConnectionFuture extends IAbstractAsyncFuture {

    public void complete() throws InterruptedException, IOException;

    public void complete(long timeout) throws InterruptedException, AsyncTimeoutException,
            IOException;
}
