/*
 * Async request model carrying the parameter context with all changes to apply. Only the proposed
 * context is added here; everything else is inherited from AsyncRequest.
 */
package com.wellerix.cem.efm.model.parameter;

import com.wellerix.cem.efm.model.AsyncRequest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class FDParameterContextUpdateRequest extends AsyncRequest {

    @ApiModelProperty("The updated parameter context containing all changes to apply")
    private FDParameterContext proposedContext;

    public FDParameterContext getProposedContext() {
        return proposedContext;
    }

    public void setProposedContext(FDParameterContext proposedContext) {
        this.proposedContext = proposedContext;
    }
}
