package com.wellerix.cem.efm.security.crypto;

/**
 * Exception thrown upon application startup to signal to the Spring Boot failure analysis that
 * the application must be run with a password provided.
 */
public class MissingOrInvalidExternalPasswordException extends RuntimeException {

    /**
     * Unchecked, so it propagates out of bean creation for the failure analyzer to match.
     */
    public MissingOrInvalidExternalPasswordException(String message) {
        super(message);
    }
}
