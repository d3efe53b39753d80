/*
 * Builds an extension manager for each agent class from the manifest that a lookup function
 * returns. The managers are kept by class name in a map local to this node and are served by name.
 * A class whose manifest lookup yields null loses any manager it had. The default lookup takes the
 * class's first manifest id and loads that manifest through the AgentService.
 */
package com.wellerix.cem.efm.service.extension;

import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentManifest;
import com.wellerix.cem.efm.service.agent.AgentService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds, on this node, the extension manager built from each agent class's manifest. A class whose
 * manifest is not found has no manager.
 */
@Service
public class StandardFDExtensionManagers implements FDExtensionManagers {

    private static final Logger log = LoggerFactory.getLogger(StandardFDExtensionManagers.class);

    /**
     * A concurrent map lets lookups run while a load is replacing entries.
     */
    private final Map<String, FDExtensionManager> extensionManagers = new ConcurrentHashMap<>();
    private final AgentService agentService;

    @Autowired
    public StandardFDExtensionManagers(AgentService agentService) {
        this.agentService = agentService;
    }

    @Override
    public void loadExtensionManagers(final List<AgentClass> agentClasses, final Function<AgentClass, AgentManifest> agentManifest) {
        for (final AgentClass agentClass : agentClasses) {
            final AgentManifest manifest = agentManifest.apply(agentClass);
            if (manifest == null) {
                log.debug("No agent manifest found for agent class {}", agentClass.getName());
                // The old manager is removed so that a class whose manifest can no longer be found
                // is not served a stale one.
                extensionManagers.remove(agentClass.getName());
            } else {
                log.debug("Loading extension manager for agent class {}", agentClass.getName());
                // This replaces any earlier manager for the same class name.
                extensionManagers.put(agentClass.getName(), new FDExtensionManager(manifest));
            }
        }
    }

    /**
     * A null or empty manifest-id collection, or an id with no stored manifest, makes the lookup
     * yield null, which removes the class's manager.
     */
    @Override
    public void loadExtensionManagers(final List<AgentClass> agentClasses) {
        // The class's first manifest id names its manifest.
        loadExtensionManagers(agentClasses, agentClass -> agentClass.getAgentManifests() == null ? null
                : agentClass.getAgentManifests().stream().findFirst().flatMap(agentService::getAgentManifest).orElse(null));
    }

    @Override
    public void loadExtensionManager(final String agentClass) {
        // An unknown class name does nothing, and any manager already held for it stays.
        agentService.getAgentClass(agentClass).ifPresent(ac -> loadExtensionManagers(Collections.singletonList(ac)));
    }

    @Override
    public Optional<FDExtensionManager> getExtensionManager(final String agentClass) {
        // Returns empty for a class that has no manifest, or that was never loaded on this node.
        return Optional.ofNullable(extensionManagers.get(agentClass));
    }

}
