/*
 * Asynchronous file channel built on a provider chosen by name, by default a file provider whose
 * class name a property can override. open has the provider open the file and prepare the handle,
 * and the prepared id becomes the channel identifier that isOpen and close work from. Reads and
 * writes take an explicit file position.
 */
package com.ibm.io.async;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

public class AsyncFileChannel extends AbstractAsyncChannel {

    private static final String PROVIDER_NAME = AsyncProperties.getString(
            "com.ibm.io.async.AsyncFileChannel.providerName",
            "com.ibm.io.async.FileProvider");

    protected static final long INVALID_HANDLE = -1;

    protected AsyncFileChannel(IAsyncProvider aProvider) {
        super(aProvider);
    }

    public static AsyncFileChannel open(File file, String mode)
            throws FileNotFoundException, IOException, AsyncException {
        IAsyncProvider aProvider = AbstractAsyncChannel
                .getProvider(PROVIDER_NAME);
        // Open then prepare: the handle from openFile is turned into the id the provider uses for
        // later I/O.
        long handle = aProvider.openFile(file, mode);
        long id = aProvider.prepare(handle);
        AsyncFileChannel channel = new AsyncFileChannel(aProvider);
        channel.channelIdentifier = id;
        return channel;
    }

    public synchronized void close() throws IOException {
        if (!isOpen()) {
            throw new ClosedChannelException();
        }
        // The identifier is set to INVALID_HANDLE last, after dispose and closeFile both return,
        // so a second close throws ClosedChannelException.
        channelIdentifier = provider.dispose(channelIdentifier);
        provider.closeFile(channelIdentifier);
        channelIdentifier = INVALID_HANDLE;
    }

    public boolean isOpen() {
        // Open means the identifier differs from the -1 sentinel.
        if (channelIdentifier != INVALID_HANDLE) {
            return true;
        } else {
            return false;
        }
    }

    public IAsyncFuture read(ByteBuffer buffer, long filePosition) {
        return super.read(buffer, filePosition);
    }

    public IAsyncFuture write(ByteBuffer buffer, long filePosition) {
        return super.write(buffer, filePosition);
    }
}
