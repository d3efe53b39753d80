/*
 * Extends the parameter service with listing and lookup variants that take an includeSensitive
 * flag, so callers choose whether sensitive parameter values are included.
 */
package com.wellerix.cem.efm.parameters;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;

import java.util.Optional;

/**
 * SPI to interact with Parameter Context storage.
 */
public interface SecureParameterService extends ParameterService {

    // ---------------------------------------------------------------------------------
    // CRUD operations for Parameters
    // ---------------------------------------------------------------------------------

    ListContainer<ParameterContext> getParameterContexts(QueryParameters parameters, boolean includeSensitive);

    /**
     * The one-argument lookup inherited from ParameterService stays available alongside this
     * overload.
     */
    Optional<ParameterContext> getParameterContext(String id, boolean includeSensitive);

}
