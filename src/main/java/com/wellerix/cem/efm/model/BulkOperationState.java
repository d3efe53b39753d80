/*
 * Lists the lifecycle states of a bulk operation and groups them into three not-yet-finished and
 * three finished states.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;

@ApiModel
public enum BulkOperationState {
    NEW,
    READY,
    IN_PROGRESS,
    DONE,
    FAILED,
    CANCELLED;

    public static final BulkOperationState[] NOT_FINISHED = new BulkOperationState[]{NEW, READY, IN_PROGRESS};
    public static final BulkOperationState[] FINISHED = new BulkOperationState[]{DONE, FAILED, CANCELLED};
}
