/*
 * Contract for the object that starts and limits result handler threads. It covers the event hooks
 * handlers call, the bounds they run within, and the task they run.
 */
package com.ibm.io.async;

public interface IResultThreadManager {

    /**
     * Called when an event is waiting to be handled.
     */
    public void eventPending();

    public void preAcquireEvent() throws InterruptedException;

    public void postAcquireEvent();

    /*
     * Sets the thread pool used to launch the handler threads.
     */
    public void setThreadPool(IThreadPool pool);

    public IThreadPool getThreadPool();

    public int getMaxHandlers();

    public void setMaxHandlers(int maxHandlers);

    public int getMaxEventHandlers();

    public void setMaxEventHandlers(int maxEventHandlers);

    public int getMinEventHandlers();

    public void setMinEventHandlers(int minEventHandlers);

    public void setTask(Runnable task);

    public Runnable getTask();
}
