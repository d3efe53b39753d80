package com.wellerix.cem.efm.web.api;

import com.wellerix.cem.efm.service.FDServiceFacade;

/**
 * Defines common methods and members for Flow Designer REST API
 */
public abstract class FDBaseResource extends ApplicationResource {

    /**
     * Shared with subclasses so each Flow Designer resource calls the same service facade injected
     * through this constructor.
     */
    protected FDServiceFacade fdServiceFacade;

    public FDBaseResource(FDServiceFacade fdServiceFacade) {
        this.fdServiceFacade = fdServiceFacade;
    }
}
