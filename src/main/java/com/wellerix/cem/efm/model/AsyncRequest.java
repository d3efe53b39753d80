/*
 * Abstract, Swagger-documented base for requests that are tracked after being accepted. It holds
 * the id, a free-form state string, a completion flag, a failure reason and the last update time;
 * subclasses add the subject of the request.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A request that is answered at once and carried out in the background.
 */
public abstract class AsyncRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty("The id of the request")
    private String requestId;

    /**
     * Plain text rather than an enum, so any value can be set.
     */
    @ApiModelProperty("The state of the request")
    private String state;

    /**
     * A primitive, so a new request starts out as not complete.
     */
    @ApiModelProperty("Whether the request has ended")
    private boolean complete;

    @ApiModelProperty("Why the request failed, if it did")
    private String failureReason;

    /**
     * A primitive long in epoch milliseconds, so 0 means it was never set.
     */
    @ApiModelProperty("When the request was last updated (milliseconds since Epoch)")
    private long lastUpdated;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
