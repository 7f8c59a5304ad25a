/*
 * Files are kept by handle in one map and prepared channels by identifier in another. Handles and
 * socket identifiers come from one counter, so they never collide. transfer works through the
 * buffers in order, reading or writing files at explicit offsets and sockets as streams, and stops
 * at the first short transfer.
 */
package com.ibm.io.async;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.Map;

/**
 * Provider for files and sockets in plain java.nio; one request may move several buffers.
 */
public class AsyncLibrary implements IAsyncProvider {

    private final Map<Long, RandomAccessFile> files = new Hashtable<Long, RandomAccessFile>();

    /**
     * Prepared channels; a file's identifier is its handle.
     */
    private final Map<Long, ByteChannel> channels = new Hashtable<Long, ByteChannel>();

    /**
     * Guarded by the synchronized methods openFile and prepare(SocketChannel).
     */
    private long lastId = 0;

    public synchronized long openFile(File file, String mode) throws IOException {
        files.put(++lastId, new RandomAccessFile(file, mode));
        return lastId;
    }

    /**
     * An unknown handle makes this call fail with NullPointerException.
     */
    public long prepare(long handle) {
        channels.put(handle, files.get(handle).getChannel());
        return handle;
    }

    public synchronized long prepare(SocketChannel channel) {
        channels.put(++lastId, channel);
        return lastId;
    }

    public long dispose(long identifier) {
        channels.remove(identifier);
        return identifier;
    }

    public void closeFile(long handle) throws IOException {
        files.remove(handle).close();
    }

    public boolean isCapable(int capability) {
        return capability == 2;
    }

    public long transfer(long identifier, ByteBuffer[] buffers, long position, boolean isRead)
            throws IOException {
        ByteChannel channel = channels.get(identifier);
        if (channel == null) {
            throw new ClosedChannelException();
        }
        // For a file, buffer i moves at position plus the bytes moved before it: at position 10
        // with buffers of 3 and 5 bytes, the second starts at 13 and the total is 8.
        long total = 0;
        for (int i = 0; i < buffers.length; i++) {
            // A duplicate, so that only the future moves the caller's position.
            ByteBuffer buffer = buffers[i].duplicate();
            int wanted = buffer.remaining();
            int count;
            if (channel instanceof FileChannel) {
                FileChannel file = (FileChannel) channel;
                count = isRead ? file.read(buffer, position + total) : file.write(buffer,
                        position + total);
            } else {
                count = isRead ? channel.read(buffer) : channel.write(buffer);
            }
            if (count < 0) {
                // A count of -1 or 0 would have FileReadExecutor issue the read forever.
                if (total == 0) {
                    throw new EOFException();
                }
                break;
            }
            total += count;
            // A short count ends the request, so a later buffer is filled only after the earlier
            // ones are full. Reading two 4-byte buffers at offset 12 of an 18-byte file moves 4
            // bytes, then 2, and returns 6.
            if (count < wanted) {
                break;
            }
        }
        return total;
    }
}
