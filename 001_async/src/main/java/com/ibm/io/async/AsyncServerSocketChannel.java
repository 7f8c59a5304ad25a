/*
 * Server socket channel that wraps a standard NIO ServerSocketChannel and pairs it with an
 * asynchronous provider looked up by name. Closing, the open state and the socket all go straight
 * to the wrapped channel. accept wraps each accepted connection in an AsyncSocketChannel that
 * shares this channel's provider.
 */
package com.ibm.io.async;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;

public class AsyncServerSocketChannel extends AbstractAsyncChannel {

    /*
     * Takes ownership of a ServerSocketChannel.
     */
    protected AsyncServerSocketChannel(IAsyncProvider provider,
            ServerSocketChannel serverSocketChannel) {
        super(provider);
        // From here the wrapper owns the channel, and close closes it.
        serverChannel = serverSocketChannel;
    }

    protected ServerSocketChannel serverChannel;

    private static final String PROVIDER_NAME = AsyncProperties.getString(
            "com.ibm.io.async.AsyncServerSocketChannel.providerName", 
            "com.ibm.io.async.AsyncLibrary");


    /*
     * The server socket itself is always opened through the system default
     * NIO provider.
     */
    public static AsyncServerSocketChannel open() throws IOException {
        if (Trace.FINE_ENABLED) {
            Trace.logger.entering("AsyncServerSocketChannel", "open");
            Trace.logger.finer(PROVIDER_NAME);
        }
        IAsyncProvider aProvider = AbstractAsyncChannel
                .getProvider(PROVIDER_NAME);
        // ServerSocketChannel.open returns a channel in blocking mode, so accept below waits for a
        // connection unless something changes that mode.
        ServerSocketChannel nioChannel = ServerSocketChannel.open();
        return new AsyncServerSocketChannel(aProvider, nioChannel);
    }

    public void close() throws IOException {
        Trace.logger.entering("AsyncServerSocketChannel", "close");
        serverChannel.close();
    }

    public boolean isOpen() {
        return serverChannel.isOpen();
    }

    public ServerSocket socket() {
        return serverChannel.socket();
    }

    public AsyncSocketChannel accept() throws IOException {
        if (Trace.FINEST_ENABLED) {
            Trace.logger.entering("AsyncServerSocketChannel", "accept");
        }
        return new AsyncSocketChannel(provider,serverChannel.accept());
    }

}
