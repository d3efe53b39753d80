/*
 * Settable base of the capacity metrics classes. It holds an id plus counts and byte sizes with
 * their limits, as nullable Longs, and serves them through CapacityMetrics. Subclasses add only a
 * type, so repository and connection metrics decode and serialize the same way.
 */
package com.wellerix.cem.efm.metrics;

import java.io.Serializable;

public abstract class MutableCapacityMetrics implements CapacityMetrics, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The sizes are boxed so that an unreported value stays null; the heartbeat decoder always
     * fills all four.
     */
    private Long size;
    private Long sizeMax;
    private Long dataSize;
    private Long dataSizeMax;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    @Override
    public Long getSizeMax() {
        return sizeMax;
    }

    public void setSizeMax(Long sizeMax) {
        this.sizeMax = sizeMax;
    }

    @Override
    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    @Override
    public Long getDataSizeMax() {
        return dataSizeMax;
    }

    public void setDataSizeMax(Long dataSizeMax) {
        this.dataSizeMax = dataSizeMax;
    }
}
