/*
 * Serves the monitoring read views: a ListContainer of class summaries shaped by QueryParameters,
 * and single lookups by class name or agent id. Those lookups return Optional, so callers must
 * handle the empty case.
 */
package com.wellerix.cem.efm.monitor.api;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;

import java.util.Optional;

public interface MonitorService {
    ListContainer<AgentClassSummary> getAgentClassSummaries(QueryParameters queryParameters);
    Optional<AgentClassSummary> getAgentClassSummary(String className);
    Optional<AgentClassDetail> getAgentClassDetail(String className);
    Optional<AgentDetail> getAgentDetail(String agentId);
}
