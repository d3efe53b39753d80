/*
 * Supplies metrics by name: counts and detail metrics for an agent class, and detail metrics for a
 * single agent id.
 */
package com.wellerix.cem.efm.monitor.api;

public interface MonitorMetricsProvider {
    AgentClassMetrics getAgentClassMetrics(String className);
    DetailMetrics getAgentClassDetailMetrics(String className);
    DetailMetrics getAgentDetailMetrics(String agentId);
}
