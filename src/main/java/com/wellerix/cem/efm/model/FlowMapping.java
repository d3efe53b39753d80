/*
 * Serializable bean linking an agent class name to a flow id, with an optional flow URI documented
 * as read-only for API clients.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.net.URI;

import javax.validation.constraints.NotBlank;

/**
 * Mapping of an Agent Class to flow.
 */
@ApiModel
public class FlowMapping implements Serializable {
    private static final long serialVersionUID = 1602939300611234205L;

    @NotBlank
    private String agentClass;

    @NotBlank
    private String flowId;

    /**
     * Neither constructor sets it, so it stays null until setFlowUri is called.
     */
    private URI flowUri;

    /**
     * Leaves every field null; values arrive later through the setters.
     */
    public FlowMapping() {
    }

    public FlowMapping(@NotBlank String agentClass, @NotBlank String flowId) {
        this.agentClass = agentClass;
        this.flowId = flowId;
    }

    @ApiModelProperty("The name of the agent class for this mapping")
    public String getAgentClass() {
        return agentClass;
    }

    public void setAgentClass(String agentClass) {
        this.agentClass = agentClass;
    }

    @ApiModelProperty("The id of the flow for this mapping")
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    @ApiModelProperty(value = "The URI of the flow that this agent class is currently mapped to", readOnly = true)
    public URI getFlowUri() {
        return flowUri;
    }

    public void setFlowUri(URI flowUri) {
        this.flowUri = flowUri;
    }

    @Override
    public String toString() {
        // Leaves out flowUri, so two mappings that differ only in URI print the same.
        return "FlowMapping{" +
                "agentClass='" + agentClass + '\'' +
                ", flowId='" + flowId + '\'' +
                '}';
    }
}
