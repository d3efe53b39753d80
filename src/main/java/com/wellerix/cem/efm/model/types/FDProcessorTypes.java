/*
 * Swagger-documented data holder that pairs a flow id with the set of processor types; each field
 * stays null until its setter runs.
 */
package com.wellerix.cem.efm.model.types;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

@ApiModel
public class FDProcessorTypes {

    private String flowId;
    private Set<FDComponentType> processors;

    @ApiModelProperty(value = "The id of the flow for the agent class")
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    @ApiModelProperty(value = "The processor types")
    public Set<FDComponentType> getProcessors() {
        return processors;
    }

    /**
     * Holds the caller's set directly, so the getter returns that same instance.
     */
    public void setProcessors(Set<FDComponentType> processors) {
        this.processors = processors;
    }
}
