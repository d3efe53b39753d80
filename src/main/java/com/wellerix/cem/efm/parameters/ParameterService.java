/*
 * Declares the operations on stored parameter contexts: a listing shaped by QueryParameters,
 * lookup, creation, update, deletion and duplication, where create and update take a whole context
 * and the rest take its string ID.
 */
package com.wellerix.cem.efm.parameters;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;

import java.util.Optional;

public interface ParameterService {

    // ---------------------------------------------------------------------------------
    // CRUD operations for Parameter service
    // ---------------------------------------------------------------------------------

    ListContainer<ParameterContext> getParameterContexts(QueryParameters parameters);

    /**
     * An unknown ID yields an empty Optional rather than null.
     */
    Optional<ParameterContext> getParameterContext(String id);

    ParameterContext createParameterContext(ParameterContext context);

    ParameterContext updateParameterContext(ParameterContext context);

    ParameterContext deleteParameterContext(String id);

    ParameterContext duplicateParameterContext(String id);

}
