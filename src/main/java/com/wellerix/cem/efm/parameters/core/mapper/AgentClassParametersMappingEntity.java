/*
 * JPA entity for the AGENT_CLASS_PARAMETER_CONTEXT table. It links each agent class, the primary
 * key, to one parameter context id, and inherits that id and its timestamps from
 * BaseParametersMappingEntity.
 */
package com.wellerix.cem.efm.parameters.core.mapper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

/**
 * Java Entity corresponding to {@link AgentClassParametersMapping}.
 */
@Entity
@Table(name = "AGENT_CLASS_PARAMETER_CONTEXT")
class AgentClassParametersMappingEntity extends BaseParametersMappingEntity {

    /**
     * An agent class can appear only once as the key, so it maps to at most one context.
     */
    @NotBlank
    @Id
    @Column(name = "AGENT_CLASS")
    private String agentClass;

    /**
     * The persistence provider needs this no-argument constructor to build instances from rows.
     */
    public AgentClassParametersMappingEntity() {
    }

    /**
     * StandardParameterContextMapper.assignAgentClassParameters builds entities with this
     * constructor before saving them.
     */
    AgentClassParametersMappingEntity(String agentClass, String parameterContextId) {
        this.agentClass = agentClass;
        this.parameterContextId = parameterContextId;
    }

    public String getAgentClass() {
        return agentClass;
    }

    public void setAgentClass(String agentClass) {
        this.agentClass = agentClass;
    }
}
