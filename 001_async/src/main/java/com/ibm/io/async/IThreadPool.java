package com.ibm.io.async;

public interface IThreadPool {

    /**
     * Initiates the execution of a Runnable according to this Thread pool's
     * policies.
     * 
     * @param r
     *            the Runnable implementing this task
     * @throws InterruptedException
     */
    public void execute(Runnable r) throws InterruptedException;
}
