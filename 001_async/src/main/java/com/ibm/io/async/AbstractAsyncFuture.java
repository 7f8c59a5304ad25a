/*
 * Completion happens once, under completedSemaphore. cancel or a subclass's completed sets the
 * result, then fireCompletionActions marks the future complete, wakes every waiter and runs the
 * registered listeners on the completing thread, usually a handler thread. A listener added after
 * that runs at once on the thread that adds it. Whichever caller takes the lock first decides the
 * outcome, and a later cancel or completion is ignored.
 */
package com.ibm.io.async;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the completion state of a future and calls its listeners once it completes.
 */
public abstract class AbstractAsyncFuture implements IAbstractAsyncFuture {

    /**
     * Waiters wait on it, and it guards completed, exception and the listeners.
     */
    protected final Object completedSemaphore = new Object();

    protected volatile boolean completed = false;

    protected volatile Exception exception = null;

    private final List<ICompletionListener> listeners = new ArrayList<ICompletionListener>();

    /**
     * Parallel to listeners: entry i is the state given with listener i.
     */
    private final List<Object> states = new ArrayList<Object>();

    /**
     * Marks this future complete, wakes its waiters and calls each listener once; the caller
     * sets the result first.
     */
    void fireCompletionActions() {
        // Listeners run while the lock is held, so a woken waiter resumes only after every
        // listener has returned. Clearing the lists keeps a listener from running twice.
        synchronized (completedSemaphore) {
            completed = true;
            completedSemaphore.notifyAll();
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).futureCompleted(this, states.get(i));
            }
            listeners.clear();
            states.clear();
        }
    }

    /**
     * Completes this future with the reason, unless it is already complete.
     */
    void cancel(Exception reason) {
        synchronized (completedSemaphore) {
            if (completed) {
                return;
            }
            exception = reason;
            fireCompletionActions();
        }
    }

    public void cancel() {
        cancel(new AsyncCancelledException());
    }

    public boolean isCompleted() {
        return completed;
    }

    public void addCompletionListener(ICompletionListener listener, Object state) {
        synchronized (completedSemaphore) {
            // The check and the registration share the lock with fireCompletionActions, so a
            // listener cannot be added after the listeners have run and then be missed.
            if (!completed) {
                listeners.add(listener);
                states.add(state);
                return;
            }
        }
        listener.futureCompleted(this, state);
    }

    public void addCompletionListener(final ICompletionListener listener, final Object state,
            boolean alwaysOnPooledThread) throws InterruptedException {
        // A pending future calls its listeners on the thread that completes it.
        if (alwaysOnPooledThread && completed) {
            final AbstractAsyncFuture myself = this;
            AbstractAsyncChannel.getResultThreadManager().getThreadPool().execute(new Runnable() {
                public void run() {
                    listener.futureCompleted(myself, state);
                }
            });
        } else {
            addCompletionListener(listener, state);
        }
    }

    public void waitForCompletion() throws InterruptedException {
        synchronized (completedSemaphore) {
            // The loop guards against wakeups that are not a completion.
            while (!completed) {
                completedSemaphore.wait();
            }
        }
    }

    public void waitForCompletion(long timeout) throws AsyncTimeoutException,
            InterruptedException {
        if (timeout == 0) {
            waitForCompletion();
            return;
        }
        // An absolute deadline makes an early wakeup wait only for the rest of the time: with
        // timeout 200 and a wakeup at 50 ms, it waits 150 more. A negative timeout throws at once
        // unless the future is already complete.
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (completedSemaphore) {
            while (!completed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AsyncTimeoutException();
                }
                completedSemaphore.wait(left);
            }
        }
    }
}
