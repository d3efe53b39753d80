/*
 * Serializable record of a device by identifier, with the first and last times it was seen.
 */
package com.wellerix.cem.efm.model;

import java.io.Serializable;

/**
 * A device that agents run on, as their heartbeats name it.
 */
public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    private String identifier;
    /**
     * Boxed, so a device never stamped reads null rather than 0.
     */
    private Long firstSeen;
    private Long lastSeen;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Long getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(Long firstSeen) {
        this.firstSeen = firstSeen;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }
}
