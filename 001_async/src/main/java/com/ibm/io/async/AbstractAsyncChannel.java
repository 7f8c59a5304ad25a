/*
 * Every channel's read and write becomes a Runnable in one static queue shared by all channels.
 * The handler threads of one static pool take these in order and call the channel's provider,
 * which blocks until the transfer ends. The handler then completes the future with the count or
 * the failure. Providers are created once per class name and shared. A closed channel queues
 * nothing and returns a future that has already failed with ClosedChannelException.
 */
package com.ibm.io.async;

import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the channels. Their requests wait in one queue, and the handler threads of one
 * HandlerPool carry them out through each channel's provider.
 */
public abstract class AbstractAsyncChannel {

    /**
     * Providers by class name, each loaded once.
     */
    private static final Map<String, IAsyncProvider> providers = new HashMap<String, IAsyncProvider>();

    private static final BlockingQueue<Runnable> requests = new LinkedBlockingQueue<Runnable>();

    /**
     * Sized by the system property com.ibm.io.async.HandlerPool.maxHandlers, 10 by default. Each
     * handler reports to the pool before it blocks on the queue and again once it holds a request,
     * then runs that request on its own thread. A transfer that blocks, such as a socket read with
     * no data, keeps that handler from all other requests.
     */
    private static final HandlerPool resultThreadManager = new HandlerPool(
            AsyncProperties.getInt("com.ibm.io.async.HandlerPool.maxHandlers", 10),
            new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            resultThreadManager.preAcquireEvent();
                            Runnable request = requests.take();
                            resultThreadManager.postAcquireEvent();
                            request.run();
                        }
                    } catch (InterruptedException e) {
                        // The pool has enough waiting handlers: this one ends.
                    }
                }
            });

    protected final IAsyncProvider provider;

    /**
     * The provider's identifier for this channel.
     */
    protected long channelIdentifier;

    protected AbstractAsyncChannel(IAsyncProvider provider) {
        this.provider = provider;
    }

    /**
     * Synchronized, so concurrent callers get one shared instance. The class needs a no-argument
     * constructor and must implement IAsyncProvider. Any failure, including the failed cast,
     * becomes an AsyncException that carries only the cause's text.
     */
    protected static synchronized IAsyncProvider getProvider(String className)
            throws AsyncException {
        IAsyncProvider provider = providers.get(className);
        if (provider == null) {
            try {
                provider = (IAsyncProvider) Class.forName(className).getDeclaredConstructor()
                        .newInstance();
            } catch (Exception e) {
                throw new AsyncException(e.toString());
            }
            providers.put(className, provider);
        }
        return provider;
    }

    /**
     * The handler threads are tuned through it.
     */
    public static IResultThreadManager getResultThreadManager() {
        return resultThreadManager;
    }

    public abstract boolean isOpen();

    boolean isCapable(int capability) {
        return provider.isCapable(capability);
    }

    protected IAsyncFuture read(ByteBuffer buffer, long position) {
        return io(buffer, position, true);
    }

    protected IAsyncFuture write(ByteBuffer buffer, long position) {
        return io(buffer, position, false);
    }

    private IAsyncFuture io(ByteBuffer buffer, long position, boolean isRead) {
        if (!isOpen()) {
            return new CompletedFuture(this, buffer, new ClosedChannelException());
        }
        AsyncFuture future = new AsyncFuture(this, buffer);
        queue(future, new ByteBuffer[] { buffer }, position, isRead);
        return future;
    }

    IAsyncMultiFuture multiIO(ByteBuffer[] buffers, long position, boolean isRead) {
        if (!isOpen()) {
            return new AsyncMultiFuture(this, buffers, new ClosedChannelException());
        }
        AsyncMultiFuture future = new AsyncMultiFuture(this, buffers);
        queue(future, buffers, position, isRead);
        return future;
    }

    private void queue(final AbstractAsyncIOFuture future, final ByteBuffer[] buffers,
            final long position, final boolean isRead) {
        // Read when the request is queued. If close disposes the identifier first, AsyncLibrary's
        // transfer finds no channel and the future fails with ClosedChannelException.
        final long id = channelIdentifier;
        requests.add(new Runnable() {
            public void run() {
                // A future completed while queued was cancelled or timed out.
                if (future.isCompleted()) {
                    return;
                }
                try {
                    // Failures, including EOFException at the end of data, go to the future
                    // instead of ending the handler's loop.
                    future.completed(provider.transfer(id, buffers, position, isRead));
                } catch (Exception e) {
                    future.completed(e, 0);
                }
            }
        });
        resultThreadManager.eventPending();
    }
}
