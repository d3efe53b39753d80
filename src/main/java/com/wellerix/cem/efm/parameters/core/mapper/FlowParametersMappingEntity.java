/*
 * JPA entity for the FLOW_PARAMETER_CONTEXT table. It links each flow id, the primary key, to one
 * parameter context id, and inherits that id and its timestamps from BaseParametersMappingEntity.
 */
package com.wellerix.cem.efm.parameters.core.mapper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

/**
 * Java Entity corresponding to {@link FlowParametersMapping}.
 */
@Entity
@Table(name = "FLOW_PARAMETER_CONTEXT")
class FlowParametersMappingEntity extends BaseParametersMappingEntity {

    @NotBlank
    @Id
    @Column(name = "FLOW_ID")
    private String flowId;

    /**
     * The persistence provider needs this no-argument constructor to build instances from rows.
     */
    public FlowParametersMappingEntity() {
    }

    /**
     * StandardParameterContextMapper.assignFlowParameters builds entities with this constructor
     * before saving them.
     */
    FlowParametersMappingEntity(@NotBlank String flowId, @NotBlank String parameterContextId) {
        this.flowId = flowId;
        this.parameterContextId = parameterContextId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }
}
