/*
 * Extends FDParameterUsage, so one object reports both which components reference which parameters
 * and a set of per-component validation results.
 */
package com.wellerix.cem.efm.model.parameter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

@ApiModel
public class FDParameterContextValidationResults extends FDParameterUsage {

    /**
     * FDComponentValidationResults does not override equals, so this set removes only identical
     * instances, not entries with equal content.
     */
    @ApiModelProperty(value = "List of all parameter references")
    private Set<FDComponentValidationResults> validationResults;

    public Set<FDComponentValidationResults> getValidationResults() {
        return validationResults;
    }

    public void setValidationResults(Set<FDComponentValidationResults> validationResults) {
        this.validationResults = validationResults;
    }

}
