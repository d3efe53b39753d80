/*
 * Swagger-documented data holder that pairs a flow id with the set of component types available
 * for that flow; both fields stay null until their setters run.
 */
package com.wellerix.cem.efm.model.types;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

@ApiModel
public class FDComponentTypes {

    private String flowId;
    private Set<FDComponentType> componentTypes;

    @ApiModelProperty(value = "The flow id that the component types are for")
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    @ApiModelProperty(value = "The set of available component types for the given flow")
    public Set<FDComponentType> getComponentTypes() {
        return componentTypes;
    }

    /**
     * Keeps the caller's set reference as is, so later changes to that set show through the
     * getter.
     */
    public void setComponentTypes(Set<FDComponentType> componentTypes) {
        this.componentTypes = componentTypes;
    }
}
