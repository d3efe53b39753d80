package com.wellerix.cem.efm.service.flow;

import com.wellerix.cem.efm.model.flow.FDFlowEvent;

import java.math.BigInteger;
import java.util.Optional;

import org.apache.nifi.registry.flow.VersionedProcessGroup;

/**
 * Reads the events of designer flows and the flow content each event left.
 */
public interface FDFlowManager {

    Optional<FDFlowEvent> getFlowEvent(String flowId, BigInteger flowRevision);

    /**
     * Empty when the flow has no publish event.
     */
    Optional<FDFlowEvent> getLatestPublishFlowEvent(String flowId);

    /**
     * Looked up by flow event id, not by flow id.
     */
    Optional<VersionedProcessGroup> getFlowEventContent(String flowEventId);
}
