/*
 * Holds one metrics sample for a connection: its id plus current and maximum values for size and
 * dataSize. Every field is boxed, so unreported values stay null. DetailMetrics collects these
 * samples in its connectionMetrics list.
 */
package com.wellerix.cem.efm.monitor.api;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class ConnectionMetrics {
    @ApiModelProperty
    private String id;
    @ApiModelProperty
    private Long size;
    /**
     * Upper bound paired with size; no code here keeps size at or below it.
     */
    @ApiModelProperty
    private Long sizeMax;
    @ApiModelProperty
    private Long dataSize;
    /**
     * Upper bound paired with dataSize; both are independent, and either may be null.
     */
    @ApiModelProperty
    private Long dataSizeMax;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getSizeMax() {
        return sizeMax;
    }

    public void setSizeMax(Long sizeMax) {
        this.sizeMax = sizeMax;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public Long getDataSizeMax() {
        return dataSizeMax;
    }

    public void setDataSizeMax(Long dataSizeMax) {
        this.dataSizeMax = dataSizeMax;
    }
}
