package com.wellerix.cem.efm.parameters;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

/**
 * Defines how parameters are associated to an agent-class.
 */
@ApiModel
public class AgentClassParametersMapping {

    /**
     * Bean Validation rejects null, empty or whitespace-only values only when this object is
     * validated; the setters themselves accept anything.
     */
    @NotBlank
    @ApiModelProperty
    private String agentClass;

    /**
     * Expected to match the ID of an existing parameter context; blank values fail validation.
     */
    @NotBlank
    @ApiModelProperty
    private String parameterContextId;

    /**
     * Returns the ID of the agent class.
     *
     * @return the agent class ID
     */
    public String getAgentClass() {
        return agentClass;
    }

    public void setAgentClass(String agentClass) {
        this.agentClass = agentClass;
    }

    /**
     * Returns the parameter context ID.
     *
     * @return the parameter context ID
     * @see ParameterContext#getId()
     */
    public String getParameterContextId() {
        return parameterContextId;
    }

    public void setParameterContextId(String parameterContextId) {
        this.parameterContextId = parameterContextId;
    }

}
