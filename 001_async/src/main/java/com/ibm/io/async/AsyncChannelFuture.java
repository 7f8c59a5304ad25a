/*
 * Ties a future to the channel whose request it stands for; the channel is fixed at construction.
 */
package com.ibm.io.async;

/**
 * A future of a request on a channel.
 */
public abstract class AsyncChannelFuture extends AbstractAsyncFuture {

    protected final AbstractAsyncChannel channel;

    protected AsyncChannelFuture(AbstractAsyncChannel parentChannel) {
        this.channel = parentChannel;
    }
}
