/*
 * Registers a Spring link supplier that ties AgentClassDetail references to the
 * getAgentClassDetail endpoint.
 */
package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.monitor.api.AgentClassDetail;

import org.springframework.stereotype.Component;

@Component
public class AgentClassDetailLinkSupplier extends MonitorResourceLinkSupplier {

    public AgentClassDetailLinkSupplier() {
        super(AgentClassDetail.class.getSimpleName(), "getAgentClassDetail");
    }

}
