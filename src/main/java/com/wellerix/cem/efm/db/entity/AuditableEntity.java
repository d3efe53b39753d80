/*
 * Mapped superclass that gives JPA entities an ID column of the subclass's chosen type, plus
 * CREATED and UPDATED timestamps set by lifecycle callbacks.
 */
package com.wellerix.cem.efm.db.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

/**
 * Base of entities with an assigned id and the times they were created and last updated.
 */
@MappedSuperclass
public abstract class AuditableEntity<ID> {

    /**
     * There is no generator, so the id must be assigned before the entity is persisted.
     */
    @Id
    @Column(name = "ID")
    private ID id;

    @Column(name = "CREATED")
    private Date created;

    @Column(name = "UPDATED")
    private Date updated;

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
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
        // On insert both stamps share one Date, so a new row has equal CREATED and UPDATED, and
        // any created value set beforehand is overwritten.
        created = new Date();
        updated = created;
    }

    @PreUpdate
    public void preUpdate() {
        updated = new Date();
    }
}
