/*
 * Persists parameter contexts through a Spring Data repository and converts between the
 * ParameterContext model and ParameterContextEntity with the inherited model mapper on every read
 * and write. Reads return a page or look up a single entity. Create fills in a missing id and
 * name, rejects an id that is taken, and validates before saving. Update merges the incoming
 * context into the stored entity instead of replacing it, while delete and duplicate first load
 * the entity and fail with ResourceNotFoundException when it is absent. Each write returns a fresh
 * model mapped from the entity the repository hands back.
 */
package com.wellerix.cem.efm.parameters.core;

import com.wellerix.cem.efm.db.query.PageableFactory;
import com.wellerix.cem.efm.exception.ResourceNotFoundException;
import com.wellerix.cem.efm.mapper.OptionalModelMapper;
import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;
import com.wellerix.cem.efm.parameters.ParameterContext;
import com.wellerix.cem.efm.parameters.ParameterService;
import com.wellerix.cem.efm.service.BaseService;
import com.wellerix.cem.efm.util.ListContainerUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

import static org.apache.commons.lang3.StringUtils.isBlank;

/**
 * <p>
 * Implements the ParameterService to store ParameterContexts in a database.
 * </p>
 */
public class DatabaseParameterService extends BaseService implements ParameterService {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseParameterService.class);

    private final ParameterContextRepository parameterContextRepository;
    /**
     * Built once in the constructor from the default factory; it turns QueryParameters into the
     * Pageable that is handed to the repository.
     */
    private final PageableFactory pageableFactory;

    public DatabaseParameterService(final ParameterContextRepository parameterContextRepository,
                                    final Validator validator,
                                    final OptionalModelMapper modelMapper) {
        super(validator, modelMapper);
        this.parameterContextRepository = parameterContextRepository;
        this.pageableFactory = PageableFactory.defaultFactory();
    }

    @Override
    @Transactional(
            isolation = Isolation.READ_COMMITTED,
            readOnly = true
    )
    public ListContainer<ParameterContext> getParameterContexts(final QueryParameters queryParameters) {
        final Pageable pageRequest = pageableFactory.pageableFromQueryParameters(queryParameters);
        final Page<ParameterContextEntity> page = parameterContextRepository.findAll(pageRequest);
        // Each entity on the page is mapped to a ParameterContext, and ListContainerUtil carries
        // the page into the returned container.
        final ListContainer<ParameterContext> parameterContextListContainer = ListContainerUtil.mapPage(page, entity -> modelMapper.map(entity, ParameterContext.class));
        logger.debug("Retrieved page of parameter contexts: {}", parameterContextListContainer);
        return parameterContextListContainer;
    }

    @Override
    @Transactional(
            isolation = Isolation.READ_COMMITTED,
            readOnly = true
    )
    public Optional<ParameterContext> getParameterContext(final String contextId) {
        if (isBlank(contextId)) {
            throw new IllegalArgumentException("id must not be blank");
        }

        // An unknown id gives an empty Optional rather than an exception, and mapOptional keeps
        // that emptiness.
        final Optional<ParameterContextEntity> entityOptional = parameterContextRepository.findById(contextId);
        final Optional<ParameterContext> contextOptional = modelMapper.mapOptional(entityOptional, ParameterContext.class);
        logger.debug("Retrieved parameter context: {}", contextOptional);
        return contextOptional;
    }

    @Override
    @Transactional(isolation = Isolation.READ_COMMITTED)
    public ParameterContext createParameterContext(final ParameterContext context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        // generate an id if one wasn't provided
        if (context.getId() == null) {
            // This mutates the caller's object, so after the call the passed context carries the
            // generated id. When both id and name are null, the next step sets the name to the
            // same random UUID string.
            context.setId(UUID.randomUUID().toString());
        }

        // use the id as context name if one wasn't provided
        if (context.getName() == null) {
            context.setName(context.getId());
        }

        // verify a context with the same id does not already exist
        if (parameterContextRepository.existsById(context.getId())) {
            // The existence check runs after any id is generated. A caller-supplied id that is
            // already taken fails here, before any mapping or validation.
            throw new IllegalArgumentException("Cannot create parameter context because a context already exists with the same id: " + context.getId());
        }

        // validate the entity being created
        final ParameterContextEntity entityToCreate = modelMapper.map(context, ParameterContextEntity.class);
        // Validation runs against the entity, whose name is @NotBlank. An empty-string name is not
        // null, so it is not replaced by the id and reaches this check.
        validate(entityToCreate, "Cannot create new parameter context");

        // create the new entity and return the created context
        final ParameterContextEntity createdEntity = parameterContextRepository.save(entityToCreate);
        final ParameterContext createdContext = modelMapper.map(createdEntity, ParameterContext.class);
        logger.debug("Created new parameter context: {}", createdContext);

        return createdContext;
    }

    @Override
    @Transactional(isolation = Isolation.READ_COMMITTED)
    public ParameterContext updateParameterContext(final ParameterContext context) {
        // Unlike create, update never generates an id, so it needs one up front. A missing or
        // blank id raises IllegalArgumentException, and an unknown id raises
        // ResourceNotFoundException.
        if ((context == null) || (isBlank(context.getId()))) {
            throw new IllegalArgumentException("proposed context must not be null and must have non-blank id");
        }

        // retrieve existing context by id
        final Optional<ParameterContextEntity> existingEntityOptional = parameterContextRepository.findById(context.getId());
        final ParameterContextEntity contextEntityToUpdate = existingEntityOptional.orElseThrow(() -> new ResourceNotFoundException("No parameter context exists with the specified id"));

        // only set the name if one was provided
        if (!isBlank(context.getName())) {
            // A null or blank incoming name leaves the stored name as it is.
            contextEntityToUpdate.setName(context.getName());
        }

        // A null parameter collection leaves every stored parameter untouched. An empty one
        // changes nothing either, because the loop does nothing and the same values are written
        // back.
        if (context.getParameters() != null) {
            // This is a fresh HashMap copy, so removals and additions here reach the entity only
            // through setParameters after the loop. Stored parameters that the incoming list does
            // not name are kept.
            final Map<String, ParameterEntity> parametersToUpdate = contextEntityToUpdate.getParametersMappedByName();

            context.getParameters().forEach(incomingParameter -> {
                final String parameterName = incomingParameter.getName();

                if (isBlank(parameterName)) {
                    // This is thrown from inside forEach, so one blank name ends the whole update.
                    throw new IllegalArgumentException("parameters cannot have a blank name");
                }

                // a parameter is to be removed when sensitivity, description and value are all 'null'
                final boolean parameterMarkedForDeletion = (incomingParameter.isSensitive() == null) && (incomingParameter.getDescription() == null) && (incomingParameter.getValue() == null);
                // Example: the stored parameters are a and b. The incoming list has a with value
                // "2", b with sensitivity, description and value all null, and c with value "3".
                // The result is a with value "2", b removed, and c added, giving {a, c}. Removing
                // a name that is not stored is a no-op.
                if (parameterMarkedForDeletion) {
                    parametersToUpdate.remove(parameterName);
                } else {
                    // Not to be removed. Update or create.
                    final ParameterEntity existingParameterEntity = parametersToUpdate.get(parameterName);
                    // Only description and value are merged, and each only when it is non-null.
                    // Sending only a new value therefore keeps the stored description.
                    if (existingParameterEntity != null) {
                        // update existing parameter entity's description and value (sensitivity cannot be changed)
                        if (incomingParameter.getDescription() != null) {
                            existingParameterEntity.setDescription(incomingParameter.getDescription());
                        }
                        if (incomingParameter.getValue() != null) {
                            existingParameterEntity.setValue(incomingParameter.getValue());
                        }
                    } else {
                        // create new parameter entity
                        final ParameterEntity parameterEntityToAdd = modelMapper.map(incomingParameter, ParameterEntity.class);
                        // Only newly added parameters are mapped and validated. Existing ones are
                        // changed in place without validation.
                        validate(parameterEntityToAdd, "Could not update parameter context due to invalid parameter '" + parameterName + "'");
                        parametersToUpdate.put(parameterName, parameterEntityToAdd);
                    }
                }
            });

            // Rebuilding the set from the map drops the removed parameters and keeps one parameter
            // per name.
            contextEntityToUpdate.setParameters(new HashSet<>(parametersToUpdate.values()));
        }

        // update the context entity and return updated context
        final ParameterContextEntity updatedEntity = parameterContextRepository.save(contextEntityToUpdate);
        final ParameterContext updatedContext = modelMapper.map(updatedEntity, ParameterContext.class);
        logger.debug("Updated parameter context: {}", updatedContext);

        return updatedContext;
    }

    @Override
    @Transactional(isolation = Isolation.READ_COMMITTED)
    public ParameterContext deleteParameterContext(final String contextId) {
        if (isBlank(contextId)) {
            throw new IllegalArgumentException("id must not be blank");
        }

        final Optional<ParameterContextEntity> entityOptional = parameterContextRepository.findById(contextId);
        final ParameterContextEntity entity = entityOptional.orElseThrow(() -> new ResourceNotFoundException("No parameter context exists with the specified id"));
        // The entity is loaded before the delete so that the response can be mapped from the
        // in-memory copy after the row is gone.
        parameterContextRepository.deleteById(contextId);
        final ParameterContext deletedContext = modelMapper.map(entity, ParameterContext.class);
        logger.debug("Deleted parameter context: {}", deletedContext);
        return deletedContext;
    }

    @Override
    @Transactional(isolation = Isolation.READ_COMMITTED)
    public ParameterContext duplicateParameterContext(final String contextId) {
        // This checks only for null or empty, not blank. An id of spaces reaches findById and ends
        // in ResourceNotFoundException when no context has that id.
        if (contextId == null || contextId.isEmpty()) {
            throw new IllegalArgumentException("contextId must not be blank");
        }

        // retrieve existing context by id
        final ParameterContextEntity existingContext = parameterContextRepository.findById(contextId)
                .orElseThrow(() -> new ResourceNotFoundException("No parameter context exists with the specified id"));

        // Copy existing context
        final ParameterContextEntity duplicateContext = new ParameterContextEntity();
        // Copies the source entity's fields into a new instance; the id and name copied here are
        // overwritten next.
        modelMapper.map(existingContext, duplicateContext);

        // Assign new id and name
        final String duplicateContextId = UUID.randomUUID().toString();
        duplicateContext.setId(duplicateContextId);
        // The copy's name is its new UUID, not the source's name. No existence check or validation
        // runs before the copy is saved.
        duplicateContext.setName(duplicateContextId);

        // Save duplicate entity to database
        final ParameterContextEntity savedEntity = parameterContextRepository.save(duplicateContext);
        final ParameterContext duplicatedContext = modelMapper.map(savedEntity, ParameterContext.class);
        logger.debug("Duplicated parameter context {} to create new parameter context: {}", contextId, duplicatedContext);

        return duplicatedContext;
    }
}
