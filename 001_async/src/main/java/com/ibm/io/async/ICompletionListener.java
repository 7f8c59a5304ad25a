/*
 * Callback that a future runs once it completes, with the state registered alongside the listener.
 */
package com.ibm.io.async;

public interface ICompletionListener {

    /**
     * Called once when the future completes; state is the object given with the listener.
     */
    public void futureCompleted(IAbstractAsyncFuture future, Object state);
}
