/*
 * Serializable bean for one operation aimed at one agent: its OperationType, an operand string,
 * string arguments, its OperationState, the target agent id and, when it belongs to a bulk
 * operation, that bulk operation's id.
 */
package com.wellerix.cem.efm.model;

import java.io.Serializable;
import java.util.Map;

/**
 * An operation for one agent, optionally part of a bulk operation.
 */
public class Operation implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private OperationType operation;
    private String operand;
    /**
     * The setter keeps the given map itself, so later changes made through that map or through
     * getArgs show up in this operation.
     */
    private Map<String, String> args;
    private OperationState state;
    private String targetAgentId;
    /**
     * Null for an operation that is not part of a bulk operation.
     */
    private String bulkOperationId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OperationType getOperation() {
        return operation;
    }

    public void setOperation(OperationType operation) {
        this.operation = operation;
    }

    public String getOperand() {
        return operand;
    }

    public void setOperand(String operand) {
        this.operand = operand;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public void setArgs(Map<String, String> args) {
        this.args = args;
    }

    public OperationState getState() {
        return state;
    }

    public void setState(OperationState state) {
        this.state = state;
    }

    public String getTargetAgentId() {
        return targetAgentId;
    }

    public void setTargetAgentId(String targetAgentId) {
        this.targetAgentId = targetAgentId;
    }

    public String getBulkOperationId() {
        return bulkOperationId;
    }

    public void setBulkOperationId(String bulkOperationId) {
        this.bulkOperationId = bulkOperationId;
    }
}
