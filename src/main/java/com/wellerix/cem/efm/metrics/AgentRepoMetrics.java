package com.wellerix.cem.efm.metrics;

/**
 * Metrics of one of an agent's repositories (e.g. flowfile, provenance).
 */
public class AgentRepoMetrics extends MutableCapacityMetrics {
    /**
     * Each Serializable class keeps its own serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
}
