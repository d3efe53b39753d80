/*
 * Defines four severity levels and maps a raw string to one of them, ignoring letter case, by
 * comparing it against each constant's name.
 */
package com.wellerix.cem.efm.events;

/**
 * Severity levels for events
 */
public enum EventSeverity {

    DEBUG,
    INFO,
    WARN,
    ERROR;

    public static EventSeverity valueOfCaseInsensitive(String rawValue) {
        for(EventSeverity eventSeverity : values()) {
            if(eventSeverity.name().equalsIgnoreCase(rawValue)) {
                return eventSeverity;
            }
        }

        // Reached when no name matches, including for null input, because equalsIgnoreCase returns
        // false for null.
        throw new IllegalArgumentException("Unknown event severity level: " + rawValue);
    }

}
