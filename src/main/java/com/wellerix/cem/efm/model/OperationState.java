package com.wellerix.cem.efm.model;

/**
 * READY until sent to the agent, DEPLOYED until acknowledged, then DONE or FAILED.
 */
public enum OperationState {
    READY,
    DEPLOYED,
    /**
     * DONE and FAILED both end the lifecycle; neither leads to the other.
     */
    DONE,
    FAILED
}
