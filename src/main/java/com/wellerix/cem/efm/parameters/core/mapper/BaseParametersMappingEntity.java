/*
 * Shared columns for the three mapping tables: the mapped parameter context id and the created and
 * updated times. Because the class is a mapped superclass, each subclass's table gets these
 * columns and has no table of its own. JPA lifecycle callbacks fill both timestamps on insert and
 * refresh only the updated time on update.
 */
package com.wellerix.cem.efm.parameters.core.mapper;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.validation.constraints.NotBlank;

/**
 * Base Entity for parameter context mappings.
 */
@MappedSuperclass
class BaseParametersMappingEntity {

    /**
     * Subclass constructors assign this protected field directly, since it is not private.
     */
    @NotBlank
    @Column(name = "PARAMETER_CONTEXT_ID")
    protected String parameterContextId;
    @Column(name = "CREATED")
    protected Date created;
    @Column(name = "UPDATED")
    protected Date updated;


    public String getParameterContextId() {
        return parameterContextId;
    }

    public void setParameterContextId(String parameterContextId) {
        this.parameterContextId = parameterContextId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    @PrePersist
    public void prePersist() {
        // Both dates are built from one clock reading, so a newly inserted row has equal created
        // and updated values.
        long currentTimestamp = System.currentTimeMillis();
        this.created = new Date(currentTimestamp);
        this.updated = new Date(currentTimestamp);
    }

    @PreUpdate
    public void preUpdate() {
        // Only updated changes here, so created keeps the value set at insert.
        this.updated = new Date(System.currentTimeMillis());
    }


}
