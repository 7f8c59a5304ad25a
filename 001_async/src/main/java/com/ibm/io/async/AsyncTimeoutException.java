/*
 * Carries the aio_operation_timed_out message; timed waits throw it when the deadline passes.
 */
package com.ibm.io.async;

/**
 * Signifies that a request or a wait did not finish in the time given.
 */
public class AsyncTimeoutException extends AsyncException {

    public AsyncTimeoutException() {
        super(AsyncProperties.getMessage("aio_operation_timed_out"));
    }
}
