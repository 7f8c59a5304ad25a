package com.ibm.io.async;

import java.util.TimerTask;

/**
 * Timer task that cancels a future with an AsyncTimeoutException when its delay expires, and
 * unschedules itself when the future finishes first.
 */
class AsyncTimeout extends TimerTask implements ICompletionListener {
    IAbstractAsyncFuture theFuture;

    boolean cancelled = false;

    public AsyncTimeout(IAbstractAsyncFuture future) {
        this.theFuture = future;
        // Registering in the constructor, before scheduling, means completion at any later point
        // cancels this task.
        future.addCompletionListener(this, this);
    }

    synchronized public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        try {
            if (!theFuture.isCompleted()) {
                ((AbstractAsyncFuture) theFuture).cancel(new AsyncTimeoutException());
            }
        } catch (Exception e) {
            // Since this is a timer thread, failures of cancel are ignored.
        }
    }

    /**
     * Synchronized with the scheduling block in TimeoutHandler, so the flag set here stops the
     * task from being scheduled after its future has finished.
     */
    synchronized public void futureCompleted(IAbstractAsyncFuture f, Object obj) {
        cancel();
        cancelled = true;
    }

}
