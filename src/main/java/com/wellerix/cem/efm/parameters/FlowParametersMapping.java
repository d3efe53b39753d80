package com.wellerix.cem.efm.parameters;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

/**
 * Defines how parameters are associated to a flow.
 */
@ApiModel
public class FlowParametersMapping {

    /**
     * Blank IDs fail Bean Validation when this object is validated, not at assignment.
     */
    @NotBlank
    @ApiModelProperty
    private String flowId;

    @NotBlank
    @ApiModelProperty
    private String parameterContextId;

    /**
     * No-argument constructor kept for frameworks that build the object and then call the setters.
     */
    public FlowParametersMapping() {
    }

    /**
     * The annotations here only document the expectation; nothing in this constructor checks the
     * arguments.
     */
    public FlowParametersMapping(@NotBlank String flowId, @NotBlank String parameterContextId) {
        this.flowId = flowId;
        this.parameterContextId = parameterContextId;
    }

    /**
     * Returns the flow ID.
     *
     * @return the flow ID
     * @see com.wellerix.cem.efm.model.Flow#getId()
     */
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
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
