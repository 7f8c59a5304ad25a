package com.ibm.io.async;

/**
 * Signifies the cancellation of an asynchronous request.
 */
public final class AsyncCancelledException extends AsyncException {
    /**
     * Only this package creates it; the text comes from the aio_operation_cancelled message.
     */
    AsyncCancelledException() {
        super(AsyncProperties.getMessage("aio_operation_cancelled"));
    }
}
