/*
 * Builds a relative path to a flow's content by filling the flow id and the agent id into a URI
 * template, so that flow f1 and agent a1 give flows/f1/content?aid=a1.
 */
package com.wellerix.cem.efm.service.flow;

import com.wellerix.cem.efm.model.Agent;

import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Names the flow API's content of a flow: {@code flows/{flowId}/content?aid={agentId}}.
 */
@Component
public class StandardFlowUriProvider implements FlowUriProvider {

    @Override
    public String getRelativeFlowUri(String flowId, Agent agent) {
        return UriComponentsBuilder.fromPath("flows/{flowId}/content").queryParam("aid", "{agentId}")
                .build(flowId, agent.getIdentifier()).toString();
    }
}
