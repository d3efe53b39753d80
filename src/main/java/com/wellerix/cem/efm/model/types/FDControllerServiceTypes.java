/*
 * Swagger-documented data holder that pairs a flow id with a set of controller service types, each
 * entry using the general component type class; both fields stay null until set.
 */
package com.wellerix.cem.efm.model.types;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

@ApiModel
public class FDControllerServiceTypes {

    private String flowId;
    private Set<FDComponentType> controllerServices;

    @ApiModelProperty(value = "The id of the flow for the agent class")
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    @ApiModelProperty(value = "The controller service types")
    public Set<FDComponentType> getControllerServices() {
        return controllerServices;
    }

    /**
     * Keeps the given set itself, not a copy, so the getter returns that same instance.
     */
    public void setControllerServices(Set<FDComponentType> controllerServices) {
        this.controllerServices = controllerServices;
    }
}
