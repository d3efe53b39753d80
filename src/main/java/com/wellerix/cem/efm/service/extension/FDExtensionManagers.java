package com.wellerix.cem.efm.service.extension;

import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentManifest;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Loads and looks up one extension manager per agent class name.
 */
public interface FDExtensionManagers {

    /**
     * Manifest for each class comes from the given function.
     */
    void loadExtensionManagers(final List<AgentClass> agentClasses, final Function<AgentClass, AgentManifest> agentManifest);

    void loadExtensionManagers(final List<AgentClass> agentClasses);

    void loadExtensionManager(final String agentClass);

    /**
     * @param agentClass the agent class name to lookup
     * @return the ExtensionManager for the given agent class name
     */
    Optional<FDExtensionManager> getExtensionManager(String agentClass);

}
