/*
 * Listens on the agentManifestMappingEvents channel for AgentClass payloads and asks
 * FDExtensionManagers to load extension managers for each class as it arrives. The manifest for
 * that class is supplied as a lookup function rather than a value: it takes the first manifest id
 * and fetches that manifest through AgentService. The payload then goes on to nullChannel, so the
 * flow ends after the refresh.
 */
package com.wellerix.cem.efm.messaging.handlers;

import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentManifest;
import com.wellerix.cem.efm.service.agent.AgentService;
import com.wellerix.cem.efm.service.extension.FDExtensionManagers;

import java.util.Collections;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.util.CollectionUtils;

/**
 * Reacts to changes to AgentClasses by taking necessary actions, such as dynamically loading
 * capability-related features that are specific to respective AgentClasses.
 */
@Configuration
public class AgentClassEventHandlers {

    private static final Logger log = LoggerFactory.getLogger(AgentClassEventHandlers.class);

    private final FDExtensionManagers fdExtensionManagers;
    private final AgentService agentService;

    @Autowired
    public AgentClassEventHandlers(FDExtensionManagers fdExtensionManagers, AgentService agentService) {
        this.fdExtensionManagers = fdExtensionManagers;
        this.agentService = agentService;
    }

    @Bean
    IntegrationFlow loadExtensionManagers() {
        return IntegrationFlows
                .from("agentManifestMappingEvents")
                .handle(AgentClass.class, (payload, headers) -> {
                    refreshExtensionManager(payload);
                    // Returning the payload gives the handler a reply to send on to nullChannel,
                    // which discards it.
                    return payload;
                })
                .channel("nullChannel")
                .get();
    }

    private void refreshExtensionManager(final AgentClass agentClass) {
        // The lookup is handed to loadExtensionManagers instead of being run here, so that call
        // decides when to apply it.
        final Function<AgentClass, AgentManifest> getAgentManifestFromAgentClass = _agentClass -> {
            // A null class or one with no manifest ids falls through to the null result.
            if (_agentClass != null && !CollectionUtils.isEmpty(_agentClass.getAgentManifests())) {
                // The emptiness check above means findFirst always finds an id here; if the class
                // lists several ids, only the first one the stream yields is looked up.
                final String agentManifestId = _agentClass.getAgentManifests().stream().findFirst().get();
                final Optional<AgentManifest> agentManifestOptional = agentService.getAgentManifest(agentManifestId);

                if (agentManifestOptional.isPresent()) {
                    return agentManifestOptional.get();
                }
            }
            // Null means no manifest could be found for the class.
            return null;
        };
        // The single class is wrapped in a list, and only this class is reloaded.
        fdExtensionManagers.loadExtensionManagers(Collections.singletonList(agentClass), getAgentManifestFromAgentClass);
    }
}
