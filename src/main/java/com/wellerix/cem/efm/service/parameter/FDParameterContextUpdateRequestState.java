package com.wellerix.cem.efm.service.parameter;

/**
 * States that a {@link com.wellerix.cem.efm.model.parameter.FDParameterContextUpdateRequest} may contain.
 *
 */
public enum FDParameterContextUpdateRequestState {

    /**
     * The request has been submitted and not yet started.
     *
     */
    NEW,

    /**
     * The request has been started and is in progress.
     *
     */
    IN_PROGRESS,

    /**
     * The request has completed successfully.
     *
     */
    DONE,

    /**
     * An actor has canceled the request.
     *
     */
    CANCELED,

    /**
     * The request has failed.
     *
     */
    FAILED
}
