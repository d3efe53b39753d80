/*
 * Serializable holder for an agent's reported metrics. AgentMetricsRegistry stores it in a
 * Hazelcast map, so it and its element types must stay Serializable.
 */
package com.wellerix.cem.efm.metrics;

import java.io.Serializable;
import java.util.List;

/**
 * What an agent's latest heartbeat reported: when, the flow it runs and its repository and connection metrics.
 */
public class AgentMetrics implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * HeartbeatPayload fills only the two metric lists, so this timestamp and flowId stay null
     * after decoding.
     */
    private Long lastSeenTimestamp;
    private String flowId;
    /**
     * Null until set. When built by HeartbeatPayload, each list holds one entry per record in the
     * heartbeat, possibly none.
     */
    private List<AgentRepoMetrics> repositoryMetrics;
    private List<FlowConnectionMetrics> connectionMetrics;

    public Long getLastSeenTimestamp() {
        return lastSeenTimestamp;
    }

    public void setLastSeenTimestamp(Long lastSeenTimestamp) {
        this.lastSeenTimestamp = lastSeenTimestamp;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public List<AgentRepoMetrics> getRepositoryMetrics() {
        return repositoryMetrics;
    }

    public void setRepositoryMetrics(List<AgentRepoMetrics> repositoryMetrics) {
        this.repositoryMetrics = repositoryMetrics;
    }

    public List<FlowConnectionMetrics> getConnectionMetrics() {
        return connectionMetrics;
    }

    public void setConnectionMetrics(List<FlowConnectionMetrics> connectionMetrics) {
        this.connectionMetrics = connectionMetrics;
    }
}
