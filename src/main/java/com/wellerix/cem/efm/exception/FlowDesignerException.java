/*
 * Checked exception that callers must catch or declare, holding a message and optionally the
 * underlying cause.
 */
package com.wellerix.cem.efm.exception;

public class FlowDesignerException extends Exception {
    public FlowDesignerException(String message) {
        super(message);
    }

    public FlowDesignerException(String message, Throwable cause) {
        super(message, cause);
    }
}
