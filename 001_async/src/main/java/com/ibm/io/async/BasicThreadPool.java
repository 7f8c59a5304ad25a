/*
 * Runs each task on a new thread, naming threads with an increasing counter; no thread is reused.
 */
package com.ibm.io.async;

final class BasicThreadPool implements IThreadPool {
    static volatile int count = 0;

    public void execute(Runnable task) {
        Thread thread = new Thread(
                task,
                new StringBuffer("Async IO handler thread (#").append(count++)
                        .append(")").toString());
        thread.start();
    }
}
