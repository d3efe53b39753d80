/*
 * Holds shared, human-readable labels for event types as public string constants, so callers can
 * refer to the same text; the class has no state or behaviour of its own.
 */
package com.wellerix.cem.efm.events;

/**
 * Common event type descriptions.
 */
public class EventType {

    public static final String HEARTBEAT_RECEIVED = "Heartbeat Received";
    public static final String OPERATION_CREATED = "Operation Created";
    public static final String OPERATION_UPDATED = "Operation Updated";
    public static final String BULK_OPERATION_CREATED = "Bulk Operation Created";
    public static final String BULK_OPERATION_UPDATED = "Bulk Operation Updated";
}
