/*
 * Pairs an operation id with the C2OperationState an agent reported for it; both fields start
 * null.
 */
package com.wellerix.cem.efm.model;

/**
 * An agent's acknowledgement of one operation.
 */
public class C2OperationAck {

    private String operationId;
    /**
     * Wraps the state enum, so the state can be set from its wire ordinal.
     */
    private C2OperationState operationState;

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public C2OperationState getOperationState() {
        return operationState;
    }

    public void setOperationState(C2OperationState operationState) {
        this.operationState = operationState;
    }
}
