/*
 * API model for one component's validation outcome, collected by
 * FDParameterContextValidationResults. It only stores values; nothing here computes validity, and
 * the setters accept null for any field.
 */
package com.wellerix.cem.efm.model.parameter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Encapsulates validation information about a single component.
 */
@ApiModel
public class FDComponentValidationResults {

    @ApiModelProperty("The id of the component")
    private String componentId;

    /**
     * Boxed Boolean, so it may be null as well as true or false, and callers must check before
     * unboxing.
     */
    @ApiModelProperty("Whether or not the current component (without proposed changes) passes validation")
    private Boolean currentValid;

    /**
     * Nothing initialises this collection, so a reader may see null as well as an empty
     * collection.
     */
    @ApiModelProperty("Zero or more reasons that the proposed changes would be invalid. " +
            "The proposed changes are valid if the returned Collection is empty.")
    private Collection<String> validationErrors;


    /**
     * Plain accessors follow, with no copying or checks on the values passed in or returned.
     */
    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public Boolean getCurrentValid() {
        return currentValid;
    }

    public void setCurrentValid(Boolean currentValid) {
        this.currentValid = currentValid;
    }

    public Collection<String> getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(Collection<String> validationErrors) {
        this.validationErrors = validationErrors;
    }

}
