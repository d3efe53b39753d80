/*
 * Registers a Spring link supplier that ties AgentClassSummary references to the
 * getAgentClassSummary endpoint.
 */
package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.monitor.api.AgentClassSummary;

import org.springframework.stereotype.Component;

@Component
public class AgentClassSummaryLinkSupplier extends MonitorResourceLinkSupplier {

    public AgentClassSummaryLinkSupplier() {
        super(AgentClassSummary.class.getSimpleName(), "getAgentClassSummary");
    }

}
