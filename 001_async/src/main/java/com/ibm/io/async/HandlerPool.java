/*
 * Decides when handler threads start and stop. Handlers are started through an IThreadPool, up to
 * maxHandlers in flight. Each handler brackets its wait for an event with preAcquireEvent and
 * postAcquireEvent. These count waiting handlers, start another when fewer than minEventHandlers
 * are waiting, and tell the caller to stop with an InterruptedException when more than
 * maxEventHandlers are waiting. eventPending starts a handler only when none is in flight.
 * Defaults come from properties, but the constructor argument replaces maxHandlers.
 */
package com.ibm.io.async;

import java.util.logging.Level;

final class HandlerPool implements IResultThreadManager {

    /**
     * Increased when a handler is started and decreased only when preAcquireEvent turns one away.
     */
    private volatile int numHandlersInFlight = 0;

    private int maxHandlers = AsyncProperties.getInt("com.ibm.io.async.HandlerPool.maxHandlers", 10);

    private int minEventHandlers = AsyncProperties.getInt("com.ibm.io.async.HandlerPool.minEventHandlers", 1);

    private int maxEventHandlers = AsyncProperties.getInt("com.ibm.io.async.HandlerPool.maxEventHandlers", 4);

    private volatile int handlersWaiting = 0;

    private IThreadPool pool = new BasicThreadPool();

    private Runnable task = null;

    HandlerPool(int maxHandlers, Runnable task) {
        // Overrides the property default read by the field initializer.
        this.maxHandlers = maxHandlers;
        this.task = task;
    }

    public final synchronized void eventPending() {
        if (Trace.FINEST_ENABLED) {
            Trace.logger.logp(Level.FINEST, "HandlerPool", "eventPending",
                   "Event pending notified");
        }
        if (numHandlersInFlight == 0) {
            // if there are no handlers running, start a new handler.
            startHandler();
        }
    }

    private final synchronized void startHandler() {
        if (Trace.FINEST_ENABLED) {
            Trace.logger.entering("HandlerPool", "startHandler");
        }
        // At the cap, the request is dropped rather than queued.
        if (numHandlersInFlight < maxHandlers) {
            numHandlersInFlight++;
            try {
                pool.execute(task);
            } catch (InterruptedException e) {
            }
        }
    }

    public final synchronized void preAcquireEvent() throws InterruptedException {
        if (Trace.FINER_ENABLED) {
            Trace.logger.entering("HandlerPool", "preAcquireEvent");
        }
        // Checked before the caller is counted, so a handler is turned away only when more than
        // maxEventHandlers were already waiting. The in-flight count drops with it.
        if (handlersWaiting > maxEventHandlers) {
            if (Trace.FINEST_ENABLED) {
                Trace.logger.finest("Current handler no longer required.");
            }
            numHandlersInFlight--;
            throw new InterruptedException();
        }
        // With the default minimum of 1, the first waiting handler brings the count to 1 and
        // starts nothing.
        if (++handlersWaiting < minEventHandlers) {
            startHandler();
        }
    }

    public final synchronized void postAcquireEvent() {
        if (Trace.FINER_ENABLED) {
            Trace.logger.entering("HandlerPool", "postAcquireEvent");
        }
        // Example with the default minimum of 1: the only waiting handler takes an event and the
        // count falls to 0. A new handler is then started, so one is still waiting while this one
        // handles its event.
        if (--handlersWaiting < minEventHandlers) {
            startHandler();
        }
    }

    /**
     * Takes effect for handlers started after the call.
     */
    public synchronized void setThreadPool(IThreadPool pool) {
        this.pool = pool;
    }

    public IThreadPool getThreadPool() {
        return this.pool;
    }

    public void setTask(Runnable aTask) {
        this.task = aTask;
    }

    public Runnable getTask() {
        return this.task;
    }

    public int getMaxHandlers() {
        return maxHandlers;
    }

    public void setMaxHandlers(int maxHandlers) {
        this.maxHandlers = maxHandlers;
    }

    public int getMaxEventHandlers() {
        return maxEventHandlers;
    }

    public void setMaxEventHandlers(int maxEventHandlers) {
        this.maxEventHandlers = maxEventHandlers;
    }

    public int getMinEventHandlers() {
        return minEventHandlers;
    }

    public void setMinEventHandlers(int minEventHandlers) {
        this.minEventHandlers = minEventHandlers;
    }

    public int getNumHandlersInFlight() {
        return numHandlersInFlight;
    }

}
