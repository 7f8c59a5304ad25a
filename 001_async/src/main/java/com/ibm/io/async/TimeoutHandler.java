/*
 * Shares one java.util.Timer, created on first use, that schedules an AsyncTimeout for each
 * pending future, with the delay in milliseconds.
 */
package com.ibm.io.async;

import java.util.Timer;

public class TimeoutHandler {
    static Timer theTimer = null;

    static volatile boolean initialized = false;

    static synchronized void initialize() {
        if (!initialized) {
            theTimer = new Timer();
            initialized = true;
        }
    }

    static void createTimeout(IAbstractAsyncFuture future, long delay) {
        // Once set, the volatile flag skips the lock; initialize checks again under the lock so
        // only one Timer is made.
        if (!initialized) {
            initialize();
        }
        if (!future.isCompleted()) {
            AsyncTimeout timeout = new AsyncTimeout(future);
            // Timer.schedule throws IllegalStateException for a cancelled task. Scheduling is
            // skipped when the future finished after the check above and the listener has already
            // cancelled the task.
            synchronized (timeout) {
                if (!timeout.isCancelled()) {
                    theTimer.schedule(timeout, delay);
                }
            }
        }
    }

}
