package com.wellerix.cem.efm.service.extension;

import com.wellerix.cem.efm.model.AgentManifest;

/**
 * The extensions available to one agent class, as its agent manifest describes them.
 */
public class FDExtensionManager {

    private final AgentManifest agentManifest;

    /**
     * The manifest is held by reference, so later changes to it show through getAgentManifest.
     */
    public FDExtensionManager(final AgentManifest agentManifest) {
        this.agentManifest = agentManifest;
    }

    public AgentManifest getAgentManifest() {
        return agentManifest;
    }

}
