/*
 * Async request model for checking a proposed parameter context before it is applied. The client
 * supplies the proposed context, and the results field holds the usage and per-component
 * validation outcome once set.
 */
package com.wellerix.cem.efm.model.parameter;

import com.wellerix.cem.efm.model.AsyncRequest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class FDParameterContextValidationRequest extends AsyncRequest {


    @ApiModelProperty("The updated parameter context containing all changes to validate")
    private FDParameterContext proposedContext;

    /**
     * Null until set; it combines the parameter usage sets with the per-component results.
     */
    @ApiModelProperty("The results of the validation check")
    private FDParameterContextValidationResults results;

    public FDParameterContext getProposedContext() {
        return proposedContext;
    }

    public void setProposedContext(FDParameterContext proposedContext) {
        this.proposedContext = proposedContext;
    }

    public FDParameterContextValidationResults getResults() {
        return results;
    }

    public void setResults(FDParameterContextValidationResults results) {
        this.results = results;
    }

}
