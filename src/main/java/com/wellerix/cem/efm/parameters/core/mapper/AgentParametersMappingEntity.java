/*
 * JPA entity for the AGENT_PARAMETER_CONTEXT table. It links each agent id, the primary key, to
 * one parameter context id, and inherits that id and its timestamps from
 * BaseParametersMappingEntity.
 */
package com.wellerix.cem.efm.parameters.core.mapper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

/**
 * Java Entity corresponding to {@link AgentParametersMapping}.
 */
@Entity
@Table(name = "AGENT_PARAMETER_CONTEXT")
class AgentParametersMappingEntity extends BaseParametersMappingEntity {

    @NotBlank
    @Id
    @Column(name = "AGENT_ID")
    private String agentId;

    /**
     * The persistence provider needs this no-argument constructor to build instances from rows.
     */
    public AgentParametersMappingEntity() {
    }

    /**
     * StandardParameterContextMapper.assignAgentParameters builds entities with this constructor
     * before saving them.
     */
    AgentParametersMappingEntity(@NotBlank String agentId, @NotBlank String parameterContextId) {
        this.agentId = agentId;
        this.parameterContextId = parameterContextId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

}
