/*
 * Keeps flows and flow summaries by flow id, and flow mappings by agent class, in three
 * distributed maps, and reads each back as an Optional. Saving a mapping also publishes it on the
 * flowMappingEvents channel. The message's eventType header tells whether the class already had a
 * mapping.
 */
package com.wellerix.cem.efm.service.flow;

import com.wellerix.cem.efm.cluster.SupportedDistributedCaches;
import com.wellerix.cem.efm.messaging.EventType;
import com.wellerix.cem.efm.model.Flow;
import com.wellerix.cem.efm.model.FlowMapping;
import com.wellerix.cem.efm.model.FlowSummary;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Service;

/**
 * Keeps flows, flow summaries (by flow id) and flow mappings (by agent class) in the cluster's maps.
 */
@Service
public class StandardC2FlowService implements C2FlowService {
    private static final Logger log = LoggerFactory.getLogger(StandardC2FlowService.class);

    private final IMap<String, Flow> flows;
    private final IMap<String, FlowSummary> flowSummaries;
    private final IMap<String, FlowMapping> flowMappings;
    /**
     * The channel is chosen by the bean qualifier flowMappingEvents.
     */
    private final MessageChannel flowMappingEvents;

    @Autowired
    public StandardC2FlowService(HazelcastInstance hazelcastInstance, @Qualifier("flowMappingEvents") MessageChannel flowMappingEvents) {
        this.flows = hazelcastInstance.getMap(SupportedDistributedCaches.FLOW_CACHE);
        this.flowSummaries = hazelcastInstance.getMap(SupportedDistributedCaches.FLOW_SUMMARY_CACHE);
        this.flowMappings = hazelcastInstance.getMap(SupportedDistributedCaches.FLOW_MAPPING_CACHE);
        this.flowMappingEvents = flowMappingEvents;
    }

    @Override
    public Optional<Flow> getFlow(String flowId) {
        return Optional.ofNullable(flows.get(flowId));
    }

    @Override
    public Optional<FlowSummary> getFlowSummary(String flowId) {
        return Optional.ofNullable(flowSummaries.get(flowId));
    }

    @Override
    public Optional<FlowMapping> getFlowMapping(String agentClass) {
        return Optional.ofNullable(flowMappings.get(agentClass));
    }

    @Override
    public FlowMapping saveFlowMapping(FlowMapping flowMapping) {
        // put returns the previous value from the same write, so the write itself decides between
        // create and modify. For example, the first save for class "X" returns null and gives
        // CREATED, and the second gives MODIFIED.
        final FlowMapping previous = flowMappings.put(flowMapping.getAgentClass(), flowMapping);
        final EventType eventType = previous == null ? EventType.CREATED : EventType.MODIFIED;
        log.debug("Flow mapping {} {}", flowMapping, eventType);
        // The message is sent after the map write, so a listener that reads the map finds the new
        // mapping.
        flowMappingEvents.send(MessageBuilder.withPayload(flowMapping).setHeader("eventType", eventType).build());
        // Returns the same object it was given.
        return flowMapping;
    }
}
