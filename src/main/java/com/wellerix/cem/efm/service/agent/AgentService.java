package com.wellerix.cem.efm.service.agent;

import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentManifest;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;

import java.util.List;
import java.util.Optional;

/**
 * Agents, agent classes and agent manifests. Where an agent class name is asked for, null means the
 * agents without a class.
 */
public interface AgentService {

    /**
     * Empty when no agent is stored under this ID.
     */
    Optional<Agent> getAgent(String agentId);

    boolean agentExists(String agentId);

    List<Agent> getAgents(String agentClass);

    long getAgentCount(String agentClass);

    /**
     * Counts only agents of that class that are in the given state.
     */
    long getAgentCount(String agentClass, AgentState state);

    List<String> getAgentIdsByClass(String agentClass);

    /**
     * IDs of agents of the class that are in the given state.
     */
    List<String> getAgentIdsByClassAndState(String agentClass, AgentState state);

    /**
     * Creates or replaces the agent.
     */
    Agent updateAgent(Agent agent);

    List<AgentClass> getAgentClasses();

    /**
     * A page of the agent classes, sorted by name.
     */
    ListContainer<AgentClass> getAgentClasses(QueryParameters queryParameters);

    /**
     * Empty when no agent class has this name.
     */
    Optional<AgentClass> getAgentClass(String name);

    boolean agentClassExists(String name);

    /**
     * Creates the agent class when unknown and adds the manifest id (may be null) to it; a class that
     * gains a manifest id is sent on the agentManifestMappingEvents channel.
     */
    AgentClass registerAgentClass(String name, String agentManifestId);

    /**
     * Empty when no manifest is stored under this ID.
     */
    Optional<AgentManifest> getAgentManifest(String agentManifestId);

    /**
     * Stores the manifest unless one with its identifier is stored.
     */
    void registerAgentManifest(AgentManifest agentManifest);
}
