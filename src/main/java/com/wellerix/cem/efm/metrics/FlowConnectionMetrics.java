package com.wellerix.cem.efm.metrics;

/**
 * Metrics of one connection of the flow an agent runs.
 */
public class FlowConnectionMetrics extends MutableCapacityMetrics {
    /**
     * Each Serializable class keeps its own serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
}
