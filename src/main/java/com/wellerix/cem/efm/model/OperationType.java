package com.wellerix.cem.efm.model;

/**
 * The ordinals are the operation type bytes of the CoAP protocol.
 */
public enum OperationType {
    /**
     * Add new types only at the end to keep existing bytes.
     */
    ACKNOWLEDGE,
    HEARTBEAT,
    UPDATE
}
