/*
 * Registers the socket with its provider on construction and queues reads under that identifier;
 * close unregisters it before closing the socket.
 */
package com.ibm.io.async;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * An accepted socket whose reads run on the handler threads.
 */
public class AsyncSocketChannel extends AbstractAsyncChannel {

    protected final SocketChannel socketChannel;

    /*
     * Takes ownership of a connected SocketChannel.
     */
    protected AsyncSocketChannel(IAsyncProvider provider, SocketChannel socketChannel)
            throws IOException {
        super(provider);
        this.socketChannel = socketChannel;
        channelIdentifier = provider.prepare(socketChannel);
    }

    /**
     * Completes when bytes arrive, with EOFException once the peer has closed.
     */
    public IAsyncFuture read(ByteBuffer buffer) {
        // Sockets have no position.
        return read(buffer, 0);
    }

    public boolean isOpen() {
        // io checks this first, so a read after close fails with ClosedChannelException without
        // being queued.
        return socketChannel.isOpen();
    }

    public void close() throws IOException {
        // With AsyncLibrary, requests still queued after this find no channel and fail with
        // ClosedChannelException.
        provider.dispose(channelIdentifier);
        socketChannel.close();
    }
}
