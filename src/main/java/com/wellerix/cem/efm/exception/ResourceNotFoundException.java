package com.wellerix.cem.efm.exception;

/**
 * Thrown when a resource that an operation needs does not exist; the REST API answers 404.
 */
public class ResourceNotFoundException extends RuntimeException {

    /**
     * Unchecked, so it passes through service methods without a throws clause.
     */
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
