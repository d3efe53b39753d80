/*
 * Handles a heartbeat in five steps: it merges the report into the stored agent, touches the
 * agent's device, registers its manifest and class, records its metrics, and returns the
 * operations now deployed to it. Acknowledgements are passed straight to the OperationService.
 * Agent fields are merged before the device, manifest and class are registered, so those steps use
 * the merged values rather than only what this heartbeat carried.
 */
package com.wellerix.cem.efm.service.c2protocol;

import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.metrics.AgentMetricsRegistry;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.AgentManifest;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.model.C2OperationAck;
import com.wellerix.cem.efm.model.Device;
import com.wellerix.cem.efm.model.Operation;
import com.wellerix.cem.efm.service.agent.AgentInfoException;
import com.wellerix.cem.efm.service.agent.AgentService;
import com.wellerix.cem.efm.service.device.DeviceService;
import com.wellerix.cem.efm.service.operation.OperationService;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardC2ProtocolService implements C2ProtocolService {
    private static final Logger log = LoggerFactory.getLogger(StandardC2ProtocolService.class);

    private final AgentService agentService;
    private final DeviceService deviceService;
    private final AgentMetricsRegistry agentMetricsRegistry;
    private final OperationService operationService;

    @Autowired
    public StandardC2ProtocolService(AgentService agentService, DeviceService deviceService,
                                     AgentMetricsRegistry agentMetricsRegistry, OperationService operationService) {
        this.agentService = agentService;
        this.deviceService = deviceService;
        this.agentMetricsRegistry = agentMetricsRegistry;
        this.operationService = operationService;
    }

    @Override
    public List<Operation> heartbeat(Agent reported, AgentMetrics agentMetrics) {
        // The time is taken once so that the agent's and device's first-seen and last-seen times
        // and the metrics' last-seen time all agree within one heartbeat.
        final long now = System.currentTimeMillis();
        final Optional<Agent> known = agentService.getAgent(reported.getIdentifier());
        // A known agent may leave out its manifest id because its stored one is kept; only a new
        // agent must supply it.
        if (!known.isPresent() && reported.getAgentManifestId() == null) {
            throw new AgentInfoException("Unknown agent " + reported.getIdentifier() + " sent no manifest id");
        }

        // What the heartbeat leaves out stays as the agent had it.
        final Agent agent = known.orElse(reported);
        // Only non-null reported values overwrite stored ones. For example, a stored class "A" and
        // a heartbeat with a null class leave the class as "A".
        if (known.isPresent()) {
            Optional.ofNullable(reported.getAgentClass()).ifPresent(agent::setAgentClass);
            Optional.ofNullable(reported.getAgentManifestId()).ifPresent(agent::setAgentManifestId);
            Optional.ofNullable(reported.getDeviceId()).ifPresent(agent::setDeviceId);
            Optional.ofNullable(reported.getFlowId()).ifPresent(agent::setFlowId);
        } else {
            log.info("Registering agent {}", agent.getIdentifier());
            agent.setFirstSeen(now);
        }
        agent.setLastSeen(now);
        agent.setState(AgentState.ONLINE);

        // The device record is created on first mention, with first-seen set to now; after that,
        // only last-seen changes.
        if (agent.getDeviceId() != null) {
            final Device device = deviceService.getDevice(agent.getDeviceId()).orElseGet(() -> {
                final Device created = new Device();
                created.setIdentifier(agent.getDeviceId());
                created.setFirstSeen(now);
                return created;
            });
            device.setLastSeen(now);
            deviceService.updateDevice(device);
        }
        // The manifest is registered with only its identifier set.
        if (agent.getAgentManifestId() != null) {
            final AgentManifest agentManifest = new AgentManifest();
            agentManifest.setIdentifier(agent.getAgentManifestId());
            agentService.registerAgentManifest(agentManifest);
        }
        if (agent.getAgentClass() != null) {
            // The manifest id passed here is the merged one, which can be null for a known agent
            // that never reported one.
            agentService.registerAgentClass(agent.getAgentClass(), agent.getAgentManifestId());
        }
        agentService.updateAgent(agent);

        agentMetrics.setLastSeenTimestamp(now);
        // The metrics carry the merged flow id, so a heartbeat without a flow id still reports the
        // stored one.
        agentMetrics.setFlowId(agent.getFlowId());
        agentMetricsRegistry.updateAgentMetrics(agent.getIdentifier(), agentMetrics);

        // Deployment comes last, after the agent is stored. The returned operations become
        // DEPLOYED, so a later heartbeat does not return them again.
        return operationService.deployOperations(agent.getIdentifier());
    }

    @Override
    public void acknowledge(C2OperationAck acknowledgement) {
        // Only the state enum of the acknowledgement is passed on.
        operationService.acknowledgeOperation(acknowledgement.getOperationId(), acknowledgement.getOperationState().getState());
    }
}
