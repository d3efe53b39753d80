/*
 * Serializable description of an agent: the identifiers from its heartbeat, the first and last
 * times it was seen, and its state. HeartbeatPayload fills only the five heartbeat fields, turning
 * empty strings into null and rejecting a missing identifier. firstSeen, lastSeen and state stay
 * null there.
 */
package com.wellerix.cem.efm.model;

import java.io.Serializable;

/**
 * An agent as its heartbeats describe it; agentClass is null for a classless agent.
 */
public class Agent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The only field that a decoded heartbeat always has.
     */
    private String identifier;
    private String agentClass;
    private String agentManifestId;
    private String deviceId;
    private String flowId;
    /**
     * Boxed, so an agent not yet stamped reads null rather than zero.
     */
    private Long firstSeen;
    private Long lastSeen;
    /**
     * Null until set; otherwise ONLINE or MISSING.
     */
    private AgentState state;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getAgentClass() {
        return agentClass;
    }

    public void setAgentClass(String agentClass) {
        this.agentClass = agentClass;
    }

    public String getAgentManifestId() {
        return agentManifestId;
    }

    public void setAgentManifestId(String agentManifestId) {
        this.agentManifestId = agentManifestId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public Long getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(Long firstSeen) {
        this.firstSeen = firstSeen;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public AgentState getState() {
        return state;
    }

    public void setState(AgentState state) {
        this.state = state;
    }
}
