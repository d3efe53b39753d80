package com.wellerix.cem.efm.service.flow;

import com.wellerix.cem.efm.model.Agent;

/**
 * Names where an agent fetches the content of a flow.
 */
public interface FlowUriProvider {

    /**
     * @return the relative URI of the flow's content for the agent
     */
    String getRelativeFlowUri(String flowId, Agent agent);
}
