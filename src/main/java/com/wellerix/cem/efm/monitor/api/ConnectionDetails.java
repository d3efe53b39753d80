/*
 * Plain bean naming one connection of a flow for the monitor API: the connection's id and name and
 * the id and name of the component at each end. All six fields are strings with a getter and
 * setter and no checks, so any of them may be null.
 */
package com.wellerix.cem.efm.monitor.api;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Identity of one flow connection: its id and name and those of its source and destination.
 */
@ApiModel
public class ConnectionDetails {
    @ApiModelProperty
    private String id;
    @ApiModelProperty
    private String name;
    /**
     * Id of the component the connection takes data from; sourceName is its display name.
     */
    @ApiModelProperty
    private String sourceId;
    @ApiModelProperty
    private String sourceName;
    /**
     * Id of the component the connection delivers to; destinationName is its display name.
     */
    @ApiModelProperty
    private String destinationId;
    @ApiModelProperty
    private String destinationName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }
}
