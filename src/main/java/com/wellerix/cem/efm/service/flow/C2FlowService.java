package com.wellerix.cem.efm.service.flow;

import com.wellerix.cem.efm.model.Flow;
import com.wellerix.cem.efm.model.FlowMapping;
import com.wellerix.cem.efm.model.FlowSummary;

import java.util.Optional;

/**
 * The flows agents run, their summaries, and the mapping of agent classes to flows.
 */
public interface C2FlowService {

    /**
     * Empty when no flow has this id.
     */
    Optional<Flow> getFlow(String flowId);

    Optional<FlowSummary> getFlowSummary(String flowId);

    /**
     * Keyed by agent class name. Empty when the class has no mapping.
     */
    Optional<FlowMapping> getFlowMapping(String agentClass);

    /**
     * Saves the mapping of its agent class and announces it on flowMappingEvents as CREATED or MODIFIED.
     */
    FlowMapping saveFlowMapping(FlowMapping flowMapping);
}
