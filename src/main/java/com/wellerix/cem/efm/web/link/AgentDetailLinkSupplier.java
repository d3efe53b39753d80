/*
 * Registers a Spring link supplier that ties AgentDetail references to the getAgentDetail
 * endpoint.
 */
package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.monitor.api.AgentDetail;

import org.springframework.stereotype.Component;

@Component
public class AgentDetailLinkSupplier extends MonitorResourceLinkSupplier {

    public AgentDetailLinkSupplier() {
        super(AgentDetail.class.getSimpleName(), "getAgentDetail");
    }

}
