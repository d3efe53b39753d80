/*
 * Describes one bulk operation aimed at an agent class as a mutable, serializable bean whose
 * accessors Swagger documents. Its state field holds a BulkOperationState value and its progress
 * field holds a BulkOperationProgress counter object.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel
public class BulkOperation implements Serializable {
    private static final long serialVersionUID = -4094002749889922826L;

    @ApiModelProperty("The id of the bulk operation")
    private String id;

    @ApiModelProperty("The target agent class for the bulk operation")
    private String agentClass;

    /**
     * Null until setState is called, because no default state is assigned.
     */
    @ApiModelProperty("The current state of the bulk operation")
    private BulkOperationState state;

    /**
     * Also null until set; getProgress returns this same object, so callers that increment its
     * counters change this operation's progress.
     */
    @ApiModelProperty("The current progress of the bulk operation")
    private BulkOperationProgress progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAgentClass() {
        return agentClass;
    }

    public void setAgentClass(String agentClass) {
        this.agentClass = agentClass;
    }

    public BulkOperationState getState() {
        return state;
    }

    public void setState(BulkOperationState state) {
        this.state = state;
    }

    public BulkOperationProgress getProgress() {
        return progress;
    }

    public void setProgress(BulkOperationProgress progress) {
        this.progress = progress;
    }

}
