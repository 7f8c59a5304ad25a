/*
 * A checked IOException subtype that keeps only a message, with no cause.
 */
package com.ibm.io.async;

import java.io.IOException;

/**
 * Base of this package's own I/O failures.
 */
public class AsyncException extends IOException {

    public AsyncException(String message) {
        super(message);
    }
}
