package com.wellerix.cem.efm.service.operation;

import com.wellerix.cem.efm.model.BulkOperation;
import com.wellerix.cem.efm.model.C2OperationState;
import com.wellerix.cem.efm.model.Operation;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Operations for agents (READY, then DEPLOYED in a heartbeat answer, then DONE or FAILED when acknowledged)
 * and the bulk operations that group them.
 */
public interface OperationService {

    /**
     * Stores the operation under a new id; one that names a bulk operation adds one to that one's total.
     */
    Operation createOperation(Operation operation);

    /**
     * Empty when no operation is stored under the id.
     */
    Optional<Operation> getOperation(String operationId);

    /**
     * Marks the agent's READY operations DEPLOYED (their bulk operations IN_PROGRESS) and returns them.
     */
    List<Operation> deployOperations(String agentId);

    /**
     * Applies an acknowledged state: FULLY_APPLIED makes the operation DONE, any other state FAILED, and
     * the operation's bulk operation counts it as successful or failed.
     *
     * @throws NoSuchElementException for an unknown operation
     */
    Operation acknowledgeOperation(String operationId, C2OperationState.State state);

    /**
     * Stores the bulk operation under a new id, with new progress, as the latest of its agent class.
     */
    BulkOperation createBulkOperation(BulkOperation bulkOperation);

    Optional<BulkOperation> getBulkOperation(String bulkOperationId);

    /**
     * Only one id is kept per agent class, so a newer bulk operation replaces it and older ones
     * stay reachable only by their own id. Empty when no id is recorded or the recorded id names
     * no stored bulk operation.
     */
    Optional<BulkOperation> getLatestBulkOperationByAgentClass(String agentClass);
}
