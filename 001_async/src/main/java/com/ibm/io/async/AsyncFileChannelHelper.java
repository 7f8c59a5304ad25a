/*
 * Scatter reads and gather writes for a file channel, plus timed single-buffer reads and writes.
 * When the channel reports capability 2, the whole buffer array goes to the channel's multiIO in
 * one call. Otherwise an AsyncMultiFuture is driven by an executor that issues one positional read
 * or write per buffer, each starting where the previous one ended. The timed variants start the
 * operation first and arm a timer only if it has not already finished.
 */
package com.ibm.io.async;

import java.nio.ByteBuffer;

/**
 * This class enables multi-destination read/write operations for AsyncFileChannel
 */
public class AsyncFileChannelHelper {

    protected final AsyncFileChannel fchannel;

    protected final boolean providerIsMultiCapable;

    public AsyncFileChannel getChannel() {
        return this.fchannel;
    }

    public AsyncFileChannelHelper(AsyncFileChannel channel) {
        if (channel == null) {
            throw new IllegalArgumentException();
        }
        this.fchannel = channel;
        // Decided once per helper, so every later multi-buffer call takes the same path.
        this.providerIsMultiCapable = this.fchannel.isCapable(2);
    }

    // read from the file associated with this channel into multiple byte buffers
    // with no requested timeout.
    public IAsyncMultiFuture read(ByteBuffer[] bufs, long position) {
        IAsyncMultiFuture future;
        if (providerIsMultiCapable) {
            // The boolean selects the direction: true here for reading, false in write.
            future = fchannel.multiIO(bufs, position, true);
        } else {
            AsyncMultiFuture aFuture = new AsyncMultiFuture(fchannel, bufs);
            Executor ex = new FileReadExecutor(aFuture, fchannel, bufs, position);
            // Starts the first buffer's operation; later buffers are issued from the executor's
            // completion callback, and the future is returned without waiting.
            ex.execute();
            future = aFuture;
        }
        return future;
    }

    // write from multiple buffers to this channel
    // with no requested timeout.
    public IAsyncMultiFuture write(ByteBuffer[] bufs, long position) {
        IAsyncMultiFuture future;
        if (providerIsMultiCapable) {
            future = fchannel.multiIO(bufs, position, false);
        } else {
            AsyncMultiFuture aFuture = new AsyncMultiFuture(fchannel, bufs);
            Executor ex = new FileWriteExecutor(aFuture, fchannel, bufs, position);
            ex.execute();
            future = aFuture;
        }
        return future;
    }

    // read from the file associated with this channel into multiple byte buffers
    // with a requested timeout.
    public IAsyncMultiFuture read(ByteBuffer[] bufs, long position, long timeout) {
        IAsyncMultiFuture future = read(bufs, position);
        // A finished future needs no timer. Otherwise TimeoutHandler cancels it with an
        // AsyncTimeoutException if it is still pending after timeout milliseconds.
        if (!future.isCompleted()) {
            TimeoutHandler.createTimeout(future, timeout);
        }
        return future;
    }

    // write from multiple buffers to the file associated with this channel
    // with a requested timeout.
    public IAsyncMultiFuture write(ByteBuffer[] bufs, long position, long timeout) {
        IAsyncMultiFuture future = write(bufs, position);
        if (!future.isCompleted()) {
            TimeoutHandler.createTimeout(future, timeout);
        }
        return future;
    }

    public IAsyncFuture read(ByteBuffer buf, long position, long timeout) {
        IAsyncFuture future = fchannel.read(buf, position);
        if (!future.isCompleted()) {
            TimeoutHandler.createTimeout(future, timeout);
        }
        return future;
    }

    public IAsyncFuture write(ByteBuffer buf, long position, long timeout) {
        IAsyncFuture future = fchannel.write(buf, position);
        if (!future.isCompleted()) {
            TimeoutHandler.createTimeout(future, timeout);
        }
        return future;
    }

    /**
     * Per-buffer positional reader. byteCount is the executor's running total, so each operation
     * starts at the original position plus the bytes already transferred. With position 100 and a
     * first buffer of 16 bytes fully read, the second read starts at 116.
     */
    class FileReadExecutor extends Executor {
        long position;

        FileReadExecutor(AsyncMultiFuture future, AsyncFileChannel channel, ByteBuffer[] buffers, long pos) {
            super(future, channel, buffers);
            this.position = pos;
        }

        @Override
        protected IAsyncFuture operation(int loopcount) {
            // Recorded so the completion callback can tell a full transfer of this buffer from a
            // short one.
            expectedLength = buffers[loopcount].remaining();
            return ((AsyncFileChannel) channel).read(buffers[loopcount], position + byteCount);
        }

        @Override
        protected boolean continueOnIncomplete() {
            return true;
        }

    }

    /**
     * Extends the reader only to reuse its position field, replacing operation with a write.
     */
    class FileWriteExecutor extends FileReadExecutor {
        FileWriteExecutor(AsyncMultiFuture future, AsyncFileChannel channel, ByteBuffer[] buffers, long pos) {
            super(future, channel, buffers, pos);
        }

        @Override
        protected IAsyncFuture operation(int loopcount) {
            expectedLength = buffers[loopcount].remaining();
            return ((AsyncFileChannel) channel).write(buffers[loopcount], position + byteCount);
        }

        @Override
        protected boolean continueOnIncomplete() {
            return true;
        }
    }
}
