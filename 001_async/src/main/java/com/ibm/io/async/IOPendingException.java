/*
 * Illegal-state exception with no message, created only within this package.
 */
package com.ibm.io.async;

public class IOPendingException extends IllegalStateException {
    IOPendingException() {
        super();
    }
}
