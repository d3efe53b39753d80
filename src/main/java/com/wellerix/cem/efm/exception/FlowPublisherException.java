/*
 * Unchecked exception, so callers need not declare it, holding a message and optionally a wrapped
 * cause.
 */
package com.wellerix.cem.efm.exception;

public class FlowPublisherException extends RuntimeException {

    public FlowPublisherException(String message) {
        super(message);
    }

    public FlowPublisherException(String message, Throwable cause) {
        super(message, cause);
    }
}
