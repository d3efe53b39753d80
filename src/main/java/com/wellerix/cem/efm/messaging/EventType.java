package com.wellerix.cem.efm.messaging;

/**
 * The eventType header of a message on an event channel.
 */
public enum EventType {
    /**
     * Handlers compare these constants by identity, so the header must hold the constant, not its
     * name.
     */
    CREATED,
    MODIFIED
}
