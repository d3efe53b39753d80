package com.wellerix.cem.efm.metrics;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.wellerix.cem.efm.cluster.SupportedDistributedMaps;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The latest metrics of each agent, by agent id, shared by all cluster nodes.
 */
@Component
public class AgentMetricsRegistry {

    private final IMap<String, AgentMetrics> agentMetrics;

    @Autowired
    public AgentMetricsRegistry(HazelcastInstance hazelcastInstance) {
        // All nodes open the map by this same name, which is how they share one registry.
        this.agentMetrics = hazelcastInstance.getMap(SupportedDistributedMaps.AGENT_METRICS_MAP);
    }

    /**
     * @return the agent's metrics, or null when it has reported none
     */
    public AgentMetrics getAgentMetrics(String agentId) {
        return agentMetrics.get(agentId);
    }

    public void updateAgentMetrics(String agentId, AgentMetrics metrics) {
        // set replaces the whole entry, with no merge with earlier metrics.
        agentMetrics.set(agentId, metrics);
    }
}
