/*
 * Carries one agent-to-parameter-context assignment as a Swagger-documented model; bean validation
 * rejects null, empty or whitespace-only values for both fields.
 */
package com.wellerix.cem.efm.parameters;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

@ApiModel
public class AgentParametersMapping {

    /**
     * Setters do not check this constraint; it only applies when a validator runs on the object.
     */
    @NotBlank
    @ApiModelProperty
    private String agentId;

    @NotBlank
    @ApiModelProperty
    private String parameterContextId;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getParameterContextId() {
        return parameterContextId;
    }

    public void setParameterContextId(String parameterContextId) {
        this.parameterContextId = parameterContextId;
    }

}
