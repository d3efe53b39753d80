package com.wellerix.cem.efm.service.protocol;

/**
 * A message from an agent that cannot be decoded or is not the kind expected.
 */
public class ProtocolException extends Exception {

    /**
     * Checked, so a caller decoding an agent's message has to handle or declare it.
     */
    public ProtocolException(String message) {
        super(message);
    }
}
