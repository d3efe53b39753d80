/*
 * Looks up designer flow events, which one distributed map holds by event id, and parses the flow
 * content that a second map holds as JSON per event id. A flow's events are found by scanning all
 * event values and filtering on flow identifier, so every event query reads the whole event map.
 * Content is parsed with the injected ObjectMapper into a VersionedProcessGroup.
 */
package com.wellerix.cem.efm.service.flow;

import com.wellerix.cem.efm.model.flow.FDFlowEvent;
import com.wellerix.cem.efm.model.flow.FDFlowEventType;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.nifi.registry.flow.VersionedProcessGroup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads designer flow events (by event id) and their flow content (by event id, as JSON) from the cluster's maps.
 */
@Service
public class StandardFDFlowManager implements FDFlowManager {
    public static final String FLOW_EVENT_MAP = "designer-flow-event-map";
    public static final String FLOW_EVENT_CONTENT_MAP = "designer-flow-event-content-map";

    private final IMap<String, FDFlowEvent> flowEvents;
    private final IMap<String, String> flowEventContents;
    private final ObjectMapper objectMapper;

    @Autowired
    public StandardFDFlowManager(HazelcastInstance hazelcastInstance, ObjectMapper objectMapper) {
        this.flowEvents = hazelcastInstance.getMap(FLOW_EVENT_MAP);
        this.flowEventContents = hazelcastInstance.getMap(FLOW_EVENT_CONTENT_MAP);
        this.objectMapper = objectMapper;
    }

    @Override
    public Optional<FDFlowEvent> getFlowEvent(String flowId, BigInteger flowRevision) {
        // Returns the first match. If several events share a revision, the one returned depends on
        // the order of the map's values.
        return getFlowEvents(flowId).filter(event -> flowRevision.equals(event.getFlowRevision())).findFirst();
    }

    @Override
    public Optional<FDFlowEvent> getLatestPublishFlowEvent(String flowId) {
        // Only published events that have a revision count, and the highest revision wins. For
        // example, published revisions 1, 3 and 2 give the event with 3.
        return getFlowEvents(flowId)
                .filter(event -> event.getEventType() == FDFlowEventType.FLOW_PUBLISHED && event.getFlowRevision() != null)
                .max(Comparator.comparing(FDFlowEvent::getFlowRevision));
    }

    @Override
    public Optional<VersionedProcessGroup> getFlowEventContent(String flowEventId) {
        final String content = flowEventContents.get(flowEventId);
        // Missing content gives an empty result, while content that cannot be parsed throws.
        if (content == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(objectMapper.readValue(content, VersionedProcessGroup.class));
        } catch (JsonProcessingException e) {
            // The parse failure is rethrown unchecked, keeping its cause.
            throw new IllegalStateException("Unreadable content of flow event " + flowEventId, e);
        }
    }

    private Stream<FDFlowEvent> getFlowEvents(String flowId) {
        // Reads every event in the map on each call.
        return flowEvents.values().stream().filter(event -> flowId.equals(event.getFlowIdentifier()));
    }
}
