/*
 * Checks that registering an agent class whose manifest is stored leads, asynchronously, to an
 * extension manager built from that manifest. A class that names a manifest that was never stored
 * gets no manager.
 */
package com.wellerix.cem.efm.service.extension;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.cem.efm.EfmIntegrationTest;
import com.wellerix.cem.efm.model.AgentManifest;
import com.wellerix.cem.efm.service.agent.AgentService;

import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FDExtensionManagersTest extends EfmIntegrationTest {

    @Autowired
    private AgentService agentService;

    @Autowired
    private FDExtensionManagers extensionManagers;

    @Test
    void agentClassThatGainsAManifestGetsAnExtensionManagerBuiltFromIt() throws InterruptedException {
        final String id = UUID.randomUUID().toString();
        final AgentManifest manifest = new AgentManifest();
        manifest.setIdentifier("manifest-" + id);
        // The manifest is stored before any class refers to it, so the later mapping can find it.
        agentService.registerAgentManifest(manifest);

        // Both classes go out on agentManifestMappingEvents, in this order; the first one's manifest is not stored.
        agentService.registerAgentClass("no-manifest-" + id, "no-such-manifest-" + id);
        agentService.registerAgentClass("class-" + id, "manifest-" + id);

        Optional<FDExtensionManager> manager = Optional.empty();
        // Polls for up to 100 × 50 ms, about five seconds, because the manager is built when the
        // mapping event is handled, not during the registering call.
        for (int i = 0; i < 100 && manager.isEmpty(); i++) {
            Thread.sleep(50);
            manager = extensionManagers.getExtensionManager("class-" + id);
        }
        assertThat(manager).map(m -> m.getAgentManifest().getIdentifier()).hasValue("manifest-" + id);
        // This is checked only after the later class has a manager, so the earlier event has
        // already been handled; its class gets no manager.
        assertThat(extensionManagers.getExtensionManager("no-manifest-" + id)).isEmpty();
    }
}
