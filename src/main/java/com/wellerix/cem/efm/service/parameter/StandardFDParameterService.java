/*
 * Passes reads, creates and deletes of parameter contexts through to the SecureParameterService.
 * What it returns are copies in which each sensitive value is replaced by SENSITIVE_VALUE_MASK.
 * Updates run asynchronously. createUpdateRequest stores a request with a time-to-live and queues
 * the real update on one local worker thread. That worker moves the request to IN_PROGRESS and
 * then to DONE or FAILED through setUpdateRequestState. Each state change rewrites the map entry
 * under its key lock and either keeps or resets the remaining time-to-live. A request that has
 * expired or been deleted is treated as not found, and that is how the worker learns it must stop.
 */
package com.wellerix.cem.efm.service.parameter;

import com.hazelcast.core.EntryView;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.wellerix.cem.efm.exception.ResourceNotFoundException;
import com.wellerix.cem.efm.mapper.OptionalModelMapper;
import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;
import com.wellerix.cem.efm.model.parameter.FDParameterContext;
import com.wellerix.cem.efm.model.parameter.FDParameterContextUpdateRequest;
import com.wellerix.cem.efm.parameters.Parameter;
import com.wellerix.cem.efm.parameters.ParameterContext;
import com.wellerix.cem.efm.parameters.SecureParameterService;
import com.wellerix.cem.efm.util.ListContainerUtil;

import java.time.Duration;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import static org.apache.commons.lang3.StringUtils.isBlank;

/**
 * Serves the designer's parameter contexts from the SecureParameterService with sensitive values
 * masked, and applies update requests in the background. Update requests are kept in a map of the
 * Hazelcast instance and expire unless their state is set with a reset of the time-out.
 */
@Service
public class StandardFDParameterService implements FDParameterService {

    private static final Logger logger = LoggerFactory.getLogger(StandardFDParameterService.class);

    public static final String UPDATE_REQUESTS_MAP = "parameter-context-update-requests";

    private final SecureParameterService parameterService;
    private final OptionalModelMapper modelMapper;
    private final IMap<String, FDParameterContextUpdateRequest> updateRequests;
    private final long timeoutMillis;
    /**
     * Runs updates one at a time on this node, in the order they were submitted, so a queued
     * update waits for earlier ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Autowired
    public StandardFDParameterService(final SecureParameterService parameterService,
                                      final OptionalModelMapper modelMapper,
                                      final HazelcastInstance hazelcastInstance,
                                      @Value("${efm.designer.updateRequestTimeout:5m}") final Duration timeout) {
        this.parameterService = parameterService;
        this.modelMapper = modelMapper;
        this.updateRequests = hazelcastInstance.getMap(UPDATE_REQUESTS_MAP);
        // The default of 5m becomes 300000 ms.
        this.timeoutMillis = timeout.toMillis();
    }

    @PreDestroy
    public void shutdown() {
        // Interrupts a running update and drops queued ones; their requests stay in the map until
        // they expire.
        executor.shutdownNow();
    }

    @Override
    public ListContainer<FDParameterContext> getParameterContexts(final QueryParameters queryParameters) {
        // Every context in the container is masked.
        return ListContainerUtil.mapListContainer(parameterService.getParameterContexts(queryParameters), this::masked);
    }

    @Override
    public Optional<FDParameterContext> getParameterContext(final String id) {
        return parameterService.getParameterContext(id).map(this::masked);
    }

    @Override
    public FDParameterContext createParameterContext(final FDParameterContext context) {
        // The stored context is returned masked, so a caller never gets back sensitive values it
        // sent.
        return masked(parameterService.createParameterContext(context));
    }

    @Override
    public FDParameterContext deleteParameterContext(final String id) {
        // The deleted context is returned masked as well.
        return masked(parameterService.deleteParameterContext(id));
    }

    @Override
    public Optional<FDParameterContextUpdateRequest> getUpdateRequest(final String id) {
        // An expired entry has left the map, so it reads as empty.
        return Optional.ofNullable(updateRequests.get(id));
    }

    /**
     * Stores the request as NEW, with its proposed context masked, and applies the proposed
     * context in the background.
     */
    @Override
    public FDParameterContextUpdateRequest createUpdateRequest(final FDParameterContextUpdateRequest updateRequest) {
        // Input is checked before anything is stored, and a null request is rejected with an
        // IllegalArgumentException.
        if (updateRequest == null || updateRequest.getProposedContext() == null || isBlank(updateRequest.getProposedContext().getId())) {
            throw new IllegalArgumentException("update request must hold a proposed context with a non-blank id");
        }
        // The worker keeps the unmasked original, and only the stored copy is masked.
        final FDParameterContext proposedContext = updateRequest.getProposedContext();

        final FDParameterContextUpdateRequest request = new FDParameterContextUpdateRequest();
        request.setRequestId(UUID.randomUUID().toString());
        // The copy is masked so that reading the request does not expose sensitive values.
        request.setProposedContext(masked(proposedContext));
        setState(request, FDParameterContextUpdateRequestState.NEW, null);
        // With the default 5 minutes, an entry that no state change resets within 5 minutes
        // disappears, and later state changes for it throw not found.
        updateRequests.put(request.getRequestId(), request, timeoutMillis, TimeUnit.MILLISECONDS);

        // The update is queued after the entry is stored, so the worker finds it. The task
        // captures the unmasked context.
        executor.execute(() -> applyUpdate(request.getRequestId(), proposedContext));
        return request;
    }

    @Override
    public FDParameterContextUpdateRequest setUpdateRequestState(final String id, final FDParameterContextUpdateRequestState state,
                                                                 final Boolean resetTimeout, final String message) {
        // The key lock keeps a delete or another state change from slipping in between reading and
        // rewriting the entry.
        updateRequests.lock(id);
        try {
            final EntryView<String, FDParameterContextUpdateRequest> entry = updateRequests.getEntryView(id);
            // A missing entry gives 0 and so not found. resetTimeout true gives the full timeout;
            // otherwise the time left is used. For example, an entry expiring at T+120000 read at
            // T+100000 gets 20000. An entry past its expiry but not yet evicted also counts as not
            // found.
            final long ttl = entry == null ? 0
                    : Boolean.TRUE.equals(resetTimeout) ? timeoutMillis : entry.getExpirationTime() - System.currentTimeMillis();
            if (ttl <= 0) {
                throw new ResourceNotFoundException("No parameter context update request found with id " + id);
            }
            final FDParameterContextUpdateRequest request = entry.getValue();
            setState(request, state, message);
            // Writing with the computed ttl keeps the deadline, so without a reset the entry still
            // expires when it would have.
            updateRequests.put(id, request, ttl, TimeUnit.MILLISECONDS);
            return request;
        } finally {
            updateRequests.unlock(id);
        }
    }

    /**
     * Removes the request; one that has not ended is canceled, and is not applied if it has not
     * started.
     */
    @Override
    public FDParameterContextUpdateRequest deleteUpdateRequest(final String id) {
        updateRequests.lock(id);
        try {
            // Removing under the lock means the worker's next state change finds nothing.
            final FDParameterContextUpdateRequest request = updateRequests.remove(id);
            if (request == null) {
                throw new ResourceNotFoundException("No parameter context update request found with id " + id);
            }
            // The state changes only on the returned copy, which is no longer in the map. A
            // completed request keeps its final state.
            if (!request.isComplete()) {
                setState(request, FDParameterContextUpdateRequestState.CANCELED, null);
            }
            return request;
        } finally {
            updateRequests.unlock(id);
        }
    }

    private void applyUpdate(final String requestId, final FDParameterContext proposedContext) {
        try {
            // The timeout resets here, so time spent waiting in the queue does not count. A
            // request deleted or expired while queued is never applied.
            setUpdateRequestState(requestId, FDParameterContextUpdateRequestState.IN_PROGRESS, true, null);
        } catch (final ResourceNotFoundException e) {
            logger.debug("Update request {} was deleted or timed out before it started", requestId);
            return;
        }

        // Stays DONE unless the update throws.
        FDParameterContextUpdateRequestState state = FDParameterContextUpdateRequestState.DONE;
        String failureReason = null;
        try {
            // a masked value stands for the stored one: it is not sent, and a parameter that
            // would then hold nothing at all is left out rather than read as a removal
            if (proposedContext.getParameters() != null) {
                // For example, a parameter holding the mask with no description and no sensitive
                // flag is dropped. One holding the mask with description "x" is kept, with its
                // value set to null.
                proposedContext.getParameters().removeIf(parameter -> SENSITIVE_VALUE_MASK.equals(parameter.getValue())
                        && parameter.getDescription() == null && parameter.isSensitive() == null);
                proposedContext.getParameters().stream()
                        .filter(parameter -> SENSITIVE_VALUE_MASK.equals(parameter.getValue()))
                        .forEach(parameter -> parameter.setValue(null));
            }
            // Once IN_PROGRESS is set, the update is applied even if the request is deleted
            // meanwhile.
            parameterService.updateParameterContext(proposedContext);
        } catch (final RuntimeException e) {
            logger.warn("Update request {} for parameter context {} failed: {}", requestId, proposedContext.getId(), e.getMessage());
            state = FDParameterContextUpdateRequestState.FAILED;
            // The exception's message, possibly null, becomes the failure reason.
            failureReason = e.getMessage();
        }

        try {
            // The timeout resets again, so the final state stays readable for a full timeout.
            setUpdateRequestState(requestId, state, true, failureReason);
        } catch (final ResourceNotFoundException e) {
            // If the request is already gone, the outcome is only logged.
            logger.debug("Update request {} was deleted or timed out while it ran", requestId);
        }
    }

    private static void setState(final FDParameterContextUpdateRequest request, final FDParameterContextUpdateRequestState state, final String message) {
        // The state is stored as the enum's name.
        request.setState(state.name());
        // DONE, CANCELED and FAILED are complete; NEW and IN_PROGRESS are not.
        request.setComplete(state == FDParameterContextUpdateRequestState.DONE
                || state == FDParameterContextUpdateRequestState.CANCELED
                || state == FDParameterContextUpdateRequestState.FAILED);
        // Replaces any earlier failure reason; null clears it.
        request.setFailureReason(message);
        request.setLastUpdated(System.currentTimeMillis());
    }

    /**
     * A designer copy of the context whose sensitive values are all the mask.
     */
    private FDParameterContext masked(final ParameterContext context) {
        final FDParameterContext maskedContext = new FDParameterContext();
        maskedContext.setId(context.getId());
        maskedContext.setName(context.getName());
        if (context.getParameters() != null) {
            maskedContext.setParameters(context.getParameters().stream().map(parameter -> {
                final Parameter maskedParameter = modelMapper.map(parameter, Parameter.class);
                // Only an explicit TRUE masks the value; null or false keeps it.
                if (Boolean.TRUE.equals(maskedParameter.isSensitive())) {
                    maskedParameter.setValue(SENSITIVE_VALUE_MASK);
                }
                return maskedParameter;
            }).collect(Collectors.toSet()));
        }
        return maskedContext;
    }
}
