/*
 * Serializable, named class of agents with an optional description and the ids of the manifests
 * its agents reported.
 */
package com.wellerix.cem.efm.model;

import java.io.Serializable;
import java.util.Set;

/**
 * A class of agents by name, with the ids of the manifests its agents reported.
 */
public class AgentClass implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * A Set, so a manifest id reported by many agents is held once; null until set.
     */
    private Set<String> agentManifests;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<String> getAgentManifests() {
        return agentManifests;
    }

    public void setAgentManifests(Set<String> agentManifests) {
        this.agentManifests = agentManifests;
    }
}
