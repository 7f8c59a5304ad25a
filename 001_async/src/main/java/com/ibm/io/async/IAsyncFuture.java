/*
 * Adds to the common future the buffer used and a byte count that waits for completion, then
 * throws the request's failure.
 */
package com.ibm.io.async;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Future for a transfer into or out of one buffer.
 */
public interface IAsyncFuture extends IAbstractAsyncFuture {

    public ByteBuffer getBuffer();

    public long getByteCount() throws InterruptedException, IOException;

    public long getByteCount(long timeout) throws InterruptedException, IOException;
}
