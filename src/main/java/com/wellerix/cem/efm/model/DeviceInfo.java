/*
 * Mutable bean holding a device's identifier and the first and last times the monitor saw it; both
 * times are boxed Longs, so either can be null until set.
 */
package com.wellerix.cem.efm.model;

/**
 * The monitor's view of a Device.
 */
public class DeviceInfo {
    private String identifier;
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
