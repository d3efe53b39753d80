/*
 * Stores operations and bulk operations in distributed maps and moves them through their states.
 * Operations are created, deployed per agent on heartbeat, and then acknowledged. Each step that
 * touches a bulk operation changes its state or progress under that bulk operation's key lock. A
 * third map points each agent class to its latest bulk operation id. The operation is always
 * written before its bulk operation changes.
 */
package com.wellerix.cem.efm.service.operation;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.hazelcast.query.Predicates;
import com.wellerix.cem.efm.cluster.SupportedDistributedCaches;
import com.wellerix.cem.efm.model.BulkOperation;
import com.wellerix.cem.efm.model.BulkOperationProgress;
import com.wellerix.cem.efm.model.BulkOperationState;
import com.wellerix.cem.efm.model.C2OperationState;
import com.wellerix.cem.efm.model.Operation;
import com.wellerix.cem.efm.model.OperationState;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps operations and bulk operations in the Hazelcast maps that all cluster nodes share.
 */
@Service
public class StandardOperationService implements OperationService {
    private static final Logger log = LoggerFactory.getLogger(StandardOperationService.class);

    private final IMap<String, Operation> operations;
    private final IMap<String, BulkOperation> bulkOperations;
    // agent class name -> id of its latest bulk operation
    private final IMap<String, String> latestBulkOperationIds;

    @Autowired
    public StandardOperationService(HazelcastInstance hazelcastInstance) {
        this.operations = hazelcastInstance.getMap(SupportedDistributedCaches.OPERATION_CACHE);
        this.bulkOperations = hazelcastInstance.getMap("bulk-operation-cache");
        this.latestBulkOperationIds = hazelcastInstance.getMap("latest-bulk-operation-cache");
    }

    @Override
    public Operation createOperation(Operation operation) {
        // Any id the caller had set is overwritten.
        operation.setId(UUID.randomUUID().toString());
        operations.set(operation.getId(), operation);
        // The total grows only if the named bulk operation exists. An operation that names an
        // unknown bulk id is stored but counted nowhere.
        updateBulkOperation(operation, bulkOperation -> bulkOperation.getProgress().incrementTotal());
        return operation;
    }

    @Override
    public Optional<Operation> getOperation(String operationId) {
        return Optional.ofNullable(operations.get(operationId));
    }

    @Override
    public List<Operation> deployOperations(String agentId) {
        // Queried on the members rather than reading every operation ever made on each heartbeat.
        final List<Operation> ready = new ArrayList<>(operations.values(Predicates.and(
                Predicates.equal("targetAgentId", agentId), Predicates.equal("state", OperationState.READY))));
        // Each READY operation is saved as DEPLOYED one at a time, and the same objects are
        // returned.
        for (Operation operation : ready) {
            operation.setState(OperationState.DEPLOYED);
            operations.set(operation.getId(), operation);
            updateBulkOperation(operation, bulkOperation -> {
                // Only NEW or READY move on to IN_PROGRESS. A bulk operation that is already
                // IN_PROGRESS, DONE or FAILED keeps its state.
                if (bulkOperation.getState() == BulkOperationState.NEW || bulkOperation.getState() == BulkOperationState.READY) {
                    bulkOperation.setState(BulkOperationState.IN_PROGRESS);
                }
            });
        }
        return ready;
    }

    @Override
    public Operation acknowledgeOperation(String operationId, C2OperationState.State state) {
        final Operation operation = getOperation(operationId)
                .orElseThrow(() -> new NoSuchElementException("Unknown operation " + operationId));
        // An operation already acknowledged has been counted in its bulk operation's progress.
        if (operation.getState() == OperationState.DONE || operation.getState() == OperationState.FAILED) {
            // A repeated acknowledgement returns the stored operation unchanged, even if it
            // reports a different state.
            return operation;
        }
        // Any state other than FULLY_APPLIED, including null, counts as a failure.
        final boolean successful = state == C2OperationState.State.FULLY_APPLIED;
        operation.setState(successful ? OperationState.DONE : OperationState.FAILED);
        operations.set(operationId, operation);
        log.debug("Operation {} acknowledged as {}", operationId, state);
        updateBulkOperation(operation, bulkOperation -> {
            final BulkOperationProgress progress = bulkOperation.getProgress();
            if (successful) {
                progress.incrementSuccessful();
            } else {
                progress.incrementFailed();
            }
            // The bulk operation ends once completed reaches total. For example, with 3 completed
            // of 3 it becomes FAILED if failed is 1, and DONE if failed is 0.
            if (progress.getCompleted() >= progress.getTotal()) {
                bulkOperation.setState(progress.getFailed() > 0 ? BulkOperationState.FAILED : BulkOperationState.DONE);
            }
        });
        return operation;
    }

    @Override
    public BulkOperation createBulkOperation(BulkOperation bulkOperation) {
        bulkOperation.setId(UUID.randomUUID().toString());
        // A progress object supplied by the caller is kept as it is.
        if (bulkOperation.getProgress() == null) {
            bulkOperation.setProgress(new BulkOperationProgress());
        }
        bulkOperations.set(bulkOperation.getId(), bulkOperation);
        // Every new bulk operation for the class overwrites the pointer, whatever state earlier
        // ones are in.
        latestBulkOperationIds.set(bulkOperation.getAgentClass(), bulkOperation.getId());
        return bulkOperation;
    }

    @Override
    public Optional<BulkOperation> getBulkOperation(String bulkOperationId) {
        return Optional.ofNullable(bulkOperations.get(bulkOperationId));
    }

    @Override
    public Optional<BulkOperation> getLatestBulkOperationByAgentClass(String agentClass) {
        // An id whose bulk operation is no longer in the map gives an empty result.
        return Optional.ofNullable(latestBulkOperationIds.get(agentClass)).flatMap(this::getBulkOperation);
    }

    /**
     * Changes the operation's bulk operation, if it has one, under that one's lock, since the operations
     * of one bulk operation are acknowledged by different agents at once.
     */
    private void updateBulkOperation(Operation operation, Consumer<BulkOperation> change) {
        final String id = operation.getBulkOperationId();
        if (id == null) {
            return;
        }
        // The key lock serializes read-modify-write across nodes, so two acknowledgements arriving
        // at once cannot lose an increment.
        bulkOperations.lock(id);
        try {
            final BulkOperation bulkOperation = bulkOperations.get(id);
            // A missing bulk operation means the change is skipped.
            if (bulkOperation != null) {
                change.accept(bulkOperation);
                bulkOperations.set(id, bulkOperation);
            }
        } finally {
            // Unlocking in finally keeps a failing change from leaving the key locked.
            bulkOperations.unlock(id);
        }
    }
}
