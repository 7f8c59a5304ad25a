/*
 * The common contract of the futures: completion once, listeners, cancellation and waits, with no
 * result accessor.
 */
package com.ibm.io.async;

/**
 * The result of an asynchronous request, whatever it moves.
 */
public interface IAbstractAsyncFuture {

    /**
     * Calls the listener once with this future and the state when it completes, or at once when
     * it already has.
     */
    public void addCompletionListener(ICompletionListener listener, Object state);

    /**
     * With alwaysOnPooledThread true, the call runs on a thread of the result thread manager's
     * pool instead of the caller's.
     */
    public void addCompletionListener(ICompletionListener listener, Object state,
            boolean alwaysOnPooledThread) throws InterruptedException;

    /**
     * In AbstractAsyncFuture, this completes the future with AsyncCancelledException unless it is
     * already complete.
     */
    public void cancel();

    public boolean isCompleted();

    /**
     * Returns only once the future is complete, whether it succeeded, failed or was cancelled.
     */
    public void waitForCompletion() throws InterruptedException;

    /**
     * A timeout of 0 waits without limit.
     */
    public void waitForCompletion(long timeout) throws AsyncTimeoutException,
            InterruptedException;
}
