package com.wellerix.cem.efm.metrics;

/**
 * Sizes (counts) and data sizes (bytes) of a repository or connection and their limits; null when not reported.
 */
public interface CapacityMetrics {

    /**
     * The id is as reported by the agent and is not checked for uniqueness.
     */
    String getId();

    /**
     * A count of items, where the data sizes are in bytes.
     */
    Long getSize();

    Long getSizeMax();

    Long getDataSize();

    Long getDataSizeMax();
}
