/*
 * Builds an FDFlow for a designer flow from the flow manager: the latest publish event and the
 * content stored under that event's identifier.
 */
package com.wellerix.cem.efm.service;

import com.wellerix.cem.efm.model.flow.FDFlow;
import com.wellerix.cem.efm.service.flow.FDFlowManager;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardFDServiceFacade implements FDServiceFacade {

    private final FDFlowManager flowManager;

    @Autowired
    public StandardFDServiceFacade(FDFlowManager flowManager) {
        this.flowManager = flowManager;
    }

    @Override
    public Optional<FDFlow> getFlow(String flowId) {
        // Empty when the flow has no publish event; otherwise the flow is returned even when its
        // content is missing, with flowContent left null.
        return flowManager.getLatestPublishFlowEvent(flowId).map(flowEvent -> {
            final FDFlow flow = new FDFlow();
            flow.setFlowEvent(flowEvent);
            flow.setFlowContent(flowManager.getFlowEventContent(flowEvent.getIdentifier()).orElse(null));
            return flow;
        });
    }
}
