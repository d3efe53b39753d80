package com.wellerix.cem.efm.service;

import com.wellerix.cem.efm.model.flow.FDFlow;

import java.util.Optional;

/**
 * The one entry of the Flow Designer REST API into the designer services.
 */
public interface FDServiceFacade {

    /**
     * @return the flow as last published, empty when it has never been published
     */
    Optional<FDFlow> getFlow(String flowId);
}
