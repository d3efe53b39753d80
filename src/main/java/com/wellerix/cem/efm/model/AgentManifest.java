package com.wellerix.cem.efm.model;

import java.io.Serializable;

/**
 * The manifest an agent names by id in its heartbeats.
 */
public class AgentManifest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The same string as an agent's agentManifestId. It is never empty when it comes from a
     * heartbeat, since an empty value is read as null.
     */
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
