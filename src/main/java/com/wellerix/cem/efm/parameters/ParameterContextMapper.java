package com.wellerix.cem.efm.parameters;

import java.util.Optional;
import java.util.Set;

/**
 * Maps flows, agent classes and individual agents to parameter contexts; each target holds at most
 * one context.
 */
public interface ParameterContextMapper {

    /**
     * Empty when the flow has no parameter context assigned.
     */
    Optional<FlowParametersMapping> getFlowParameters(String flowId);

    /**
     * Replaces any context already assigned to the flow and returns the resulting mapping.
     */
    FlowParametersMapping assignFlowParameters(String flowId, String parameterContextId);

    /**
     * Removes the flow's assignment and returns the mapping as it was.
     */
    FlowParametersMapping clearFlowParameters(String flowId);

    /**
     * Empty when the agent class has no parameter context assigned.
     */
    Optional<AgentClassParametersMapping> getAgentClassParameters(String clazz);

    AgentClassParametersMapping assignAgentClassParameters(String clazz, String parameterContextId);

    AgentClassParametersMapping clearAgentClassParameters(String clazz);

    Optional<AgentParametersMapping> getAgentParameters(String agentId);

    AgentParametersMapping assignAgentParameters(String agentId, String parameterContextId);

    AgentParametersMapping clearAgentParameters(String agentId);

    /**
     * Obtains a view of the parameters that apply for the specified flow, agent class, and agent.
     * Parameters are merged with first match semantics:
     *<ol>
     * <li>Overrides for flows</li>
     * <li>Overrides for agents</li>
     * <li>Overrides for agent-classes</li>
     * </ol>
     *
     * @param flowId a flow ID; may be null which indicates no override for a specific flow
     * @param agentClass an agent-class; may be null which indicates no override
     * @param agentId an agent ID; may be null which indicates no override
     * @param includeSensitive whether or not to include the value of sensitive properties in the parameters. Sensitive
     *                         properties will be listed with a null value when this flag is false.
     * @return the unmodifiable set of merged parameters; will not be null
     */
    Set<Parameter> getMergedParameters(String flowId, String agentClass, String agentId, boolean includeSensitive);

}
