/*
 * JPA entity for a parameter context: an audited row with a name, plus an embedded collection of
 * parameters kept in a separate table. The service reads and replaces the whole parameter set, and
 * the name-keyed helper gives it a copy to edit by name before the set is written back.
 */
package com.wellerix.cem.efm.parameters.core;

import com.wellerix.cem.efm.db.entity.AuditableEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

@Entity
@Table(name = "PARAMETER_CONTEXT")
class ParameterContextEntity extends AuditableEntity<String> {

    @NotBlank
    @Column(name = "CONTEXT_NAME")
    private String name;

    /**
     * Parameters are stored as embedded values in the PARAMETER table, keyed by context id, with
     * no identity of their own. They are fetched with the context, since the service that reads
     * them runs outside a transaction.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "PARAMETER", joinColumns = @JoinColumn(name = "PARAMETER_CONTEXT_ID"))
    @AttributeOverrides({
            // Maps the embedded parameter's name, value and sensitive fields onto the PARAMETER
            // column names; any other parameter fields keep their default column names.
            @AttributeOverride(name = "name", column = @Column(name = "PARAMETER_NAME")),
            @AttributeOverride(name = "value", column = @Column(name = "PARAMETER_VALUE")),
            @AttributeOverride(name = "sensitive", column = @Column(name = "IS_SENSITIVE"))
    })
    private Set<ParameterEntity> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<ParameterEntity> getParameters() {
        return parameters;
    }

    public void setParameters(Set<ParameterEntity> parameters) {
        this.parameters = parameters;
    }

    /**
     * Builds a new HashMap on each call, so changes to the map do not touch the set; only changes
     * to the ParameterEntity objects inside are shared. It expects the set to be non-null. If two
     * parameters share a name, the map keeps only the last one iterated.
     */
    Map<String, ParameterEntity> getParametersMappedByName() {
        final Map<String, ParameterEntity> parametersMappedByName = new HashMap<>(parameters.size());
        parameters.forEach(parameterEntity -> parametersMappedByName.put(parameterEntity.getName(), parameterEntity));
        return parametersMappedByName;
    }
}
