/*
 * A channel gets an identifier from prepare, passes it to transfer on handler threads, and gives
 * it back to dispose. A file is opened first to get a handle, and the handle that dispose returns
 * is the one closeFile closes.
 */
package com.ibm.io.async;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Carries out the requests of the channels; it is loaded by class name and shared by them.
 */
public interface IAsyncProvider {

    /**
     * Opens the file in a mode of RandomAccessFile and returns its handle.
     */
    public long openFile(File file, String mode) throws IOException;

    /**
     * Returns the channel identifier for an open file's handle.
     */
    public long prepare(long handle) throws IOException;

    /**
     * Returns the channel identifier for an accepted socket.
     */
    public long prepare(SocketChannel channel) throws IOException;

    /**
     * Drops the identifier and returns the handle that closeFile takes.
     */
    public long dispose(long identifier) throws IOException;

    public void closeFile(long handle) throws IOException;

    /**
     * Capability 2: one request moves several buffers.
     */
    public boolean isCapable(int capability);

    /**
     * Moves bytes between the channel and the buffers, in order, and returns how many; it
     * blocks until done. The buffers' positions are left for the futures to move.
     */
    public long transfer(long identifier, ByteBuffer[] buffers, long position, boolean isRead)
            throws IOException;
}
