/*
 * Future for an operation over several buffers, giving the buffers and the total byte count once
 * finished.
 */
package com.ibm.io.async;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IAsyncMultiFuture extends IAbstractAsyncFuture {
    public ByteBuffer[] getBuffers();

    long getByteCount() throws InterruptedException, IOException;

    long getByteCount(long timeout) throws InterruptedException, IOException;
}
