package com.wellerix.cem.efm.service.parameter;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;
import com.wellerix.cem.efm.model.parameter.FDParameterContext;
import com.wellerix.cem.efm.model.parameter.FDParameterContextUpdateRequest;

import java.util.Optional;

/**
 * Storage API for parameter contexts and parameter context updates.
 *
 */
public interface FDParameterService {
    /**
     * Fixed placeholder that stands in for a sensitive parameter's value wherever it is shown.
     * Because it is an ordinary five-asterisk string, a caller that gets this exact text back
     * cannot tell a masked secret from a parameter whose real value is "*****", so code that
     * writes values back should not treat the mask as new input. Every implementation and client
     * shares this one constant, so changing it changes what all of them expect to see in place of
     * a hidden value. The interface keeps request states in FDParameterContextUpdateRequestState,
     * where DONE, CANCELED and FAILED end a request, while NEW and IN_PROGRESS mean it is still
     * pending.
     */
    String SENSITIVE_VALUE_MASK = "*****";

    /**
     * Returns a view of the parameter contexts.
     *
     * @param parameters the query parameters used to filter results
     * @return a list of parameter contexts matching the given parameters
     */
    ListContainer<FDParameterContext> getParameterContexts(QueryParameters parameters);

    /**
     * Returns the parameter context with the given id.  If no parameter
     * context exists with the given id, then an empty optional is returned.
     *
     * @param id the ID of the parameter context
     * @return a parameter context, or an empty optional
     */
    Optional<FDParameterContext> getParameterContext(String id);

    /**
     * Creates a new parameter context with the given parameters.
     *
     * @param context the DTO containing parameters for the new parameter context
     * @return the newly created parameter context
     */
    FDParameterContext createParameterContext(FDParameterContext context);

    /**
     * Deletes the parameter context with the given ID.
     *
     * @param id the ID of the parameter context to delete.
     * @return the deleted parameter context
     */
    FDParameterContext deleteParameterContext(String id);

    /**
     * Returns the update request with the given id.  If no update
     * request exists with the given id, then an empty optional is returned.
     *
     * @param id          the ID of the parameter context update request
     * @return an update request, or an empty optional
     */
    Optional<FDParameterContextUpdateRequest> getUpdateRequest(String id);

    /**
     * Creates a new parameter context update request.
     *
     * @param updateRequest the DTO representing the update request to create
     * @return the newly created parameter context update request
     */
    FDParameterContextUpdateRequest createUpdateRequest(FDParameterContextUpdateRequest updateRequest);

    /**
     * Updates the state of the request with the given id to the given state.
     *
     * @param id the id of the request to update
     * @param state the new state of the request
     * @param resetTimeout if true, reset the timeout for the request
     * @param message an optional message to associate with the new state
     * @return the updated request
     */
    FDParameterContextUpdateRequest setUpdateRequestState(String id, FDParameterContextUpdateRequestState state, Boolean resetTimeout, String message);

    /**
     * Deletes a parameter context update request.
     *
     * @param id the ID of the parameter context update request to delete.
     * @return the deleted update request
     */
    FDParameterContextUpdateRequest deleteUpdateRequest(String id);
}
