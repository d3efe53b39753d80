package com.wellerix.cem.efm.model;

/**
 * ONLINE while an agent heartbeats; MISSING once it has been silent longer than its allowed interval.
 */
public enum AgentState {
    /**
     * Declaration order sets ordinals and compareTo order; ONLINE sorts before MISSING.
     */
    ONLINE,
    MISSING
}
