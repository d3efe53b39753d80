/*
 * Stores, reads and deletes links from a flow, an agent class or an agent to a parameter context,
 * one repository per kind of link. Each read or write converts between the package-private
 * entities and the public mapping types through the model mapper. getMergedParameters uses the
 * same lookups: it resolves each present id to its mapped context through SecureParameterService.
 * It then overlays the contexts it finds onto an empty set in the order flow, agent class, agent.
 */
package com.wellerix.cem.efm.parameters.core.mapper;

import com.wellerix.cem.efm.exception.ResourceNotFoundException;
import com.wellerix.cem.efm.mapper.OptionalModelMapper;
import com.wellerix.cem.efm.parameters.AgentClassParametersMapping;
import com.wellerix.cem.efm.parameters.AgentParametersMapping;
import com.wellerix.cem.efm.parameters.FlowParametersMapping;
import com.wellerix.cem.efm.parameters.Parameter;
import com.wellerix.cem.efm.parameters.ParameterContext;
import com.wellerix.cem.efm.parameters.ParameterContextMapper;
import com.wellerix.cem.efm.parameters.SecureParameterService;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardParameterContextMapper implements ParameterContextMapper {

    /**
     * The assign and clear methods log at debug level, and the merge logs each step at trace
     * level.
     */
    private static final Logger logger = LoggerFactory.getLogger(StandardParameterContextMapper.class);

    private final FlowParametersMappingRepository flowMappingRepository;
    private final AgentClassParametersMappingRepository agentClassMappingRepository;
    private final AgentParametersMappingRepository agentMappingRepository;
    private final SecureParameterService parameterService;
    private final OptionalModelMapper modelMapper;


    @Autowired
    public StandardParameterContextMapper(FlowParametersMappingRepository flowMappingRepository,
                                          AgentClassParametersMappingRepository agentClassMappingRepository,
                                          AgentParametersMappingRepository agentMappingRepository,
                                          SecureParameterService parameterService,
                                          OptionalModelMapper modelMapper) {
        this.flowMappingRepository = flowMappingRepository;
        this.agentClassMappingRepository = agentClassMappingRepository;
        this.agentMappingRepository = agentMappingRepository;
        this.parameterService = parameterService;
        this.modelMapper = modelMapper;
    }

    @Override
    public Optional<FlowParametersMapping> getFlowParameters(String flowId) {
        // Throws IllegalArgumentException before any repository call when the id is null or empty.
        verifyArgNotBlank(flowId, "flowId must not be blank");

        // A missing row gives an empty Optional, not an exception, so callers can tell an unmapped
        // flow from a failure.
        return flowMappingRepository.findById(flowId)
                .map(entity -> modelMapper.map(entity, FlowParametersMapping.class));
    }

    @Override
    public FlowParametersMapping assignFlowParameters(String flowId, String parameterContextId) {
        verifyArgNotBlank(flowId, "flowId must not be blank");
        verifyArgNotBlank(parameterContextId, "parameterContextId must not be blank");

        // The flow id is the table's primary key, so each flow keeps at most one stored mapping.
        // The returned mapping is built from the entity that save hands back, not from the one
        // passed in.
        FlowParametersMappingEntity createdEntity = flowMappingRepository.save(new FlowParametersMappingEntity(flowId, parameterContextId));
        FlowParametersMapping createdMapping = modelMapper.map(createdEntity, FlowParametersMapping.class);
        logger.debug("Created mapping {}", createdMapping);
        return createdMapping;
    }

    @Override
    public FlowParametersMapping clearFlowParameters(String flowId) {
        verifyArgNotBlank(flowId, "flowId must not be blank");

        // The row is read first so the method can throw ResourceNotFoundException when there is
        // nothing to clear. Reading first also lets it return the mapping as it was before
        // deletion.
        FlowParametersMapping deletedMapping = flowMappingRepository.findById(flowId)
                .map(entity -> modelMapper.map(entity, FlowParametersMapping.class))
                .orElseThrow(() -> new ResourceNotFoundException("No parameter mapping found for flow " + flowId));

        // Runs only after the lookup succeeded, because orElseThrow has already left the method
        // when no row exists.
        flowMappingRepository.deleteById(flowId);
        logger.debug("Deleted mapping {}", deletedMapping);
        return deletedMapping;
    }

    @Override
    public Optional<AgentClassParametersMapping> getAgentClassParameters(String agentClass) {
        verifyArgNotBlank(agentClass, "agentClass must not be blank");
        // Same pattern as getFlowParameters: an absent row yields Optional.empty().
        return agentClassMappingRepository.findById(agentClass)
                .map(entity -> modelMapper.map(entity, AgentClassParametersMapping.class));
    }

    @Override
    public AgentClassParametersMapping assignAgentClassParameters(String agentClass, String parameterContextId) {
        verifyArgNotBlank(agentClass, "agentClass must not be blank");
        verifyArgNotBlank(parameterContextId, "parameterContextId must not be blank");

        // Keyed by agent class, so at most one stored mapping exists per class.
        AgentClassParametersMappingEntity createdEntity = agentClassMappingRepository.save(new AgentClassParametersMappingEntity(agentClass, parameterContextId));
        AgentClassParametersMapping createdMapping = modelMapper.map(createdEntity, AgentClassParametersMapping.class);
        logger.debug("Created mapping {}", createdMapping);
        return createdMapping;
    }

    @Override
    public AgentClassParametersMapping clearAgentClassParameters(String agentClass) {
        verifyArgNotBlank(agentClass, "agentClass must not be blank");

        // Throws ResourceNotFoundException for an unmapped agent class before anything is deleted.
        AgentClassParametersMapping deletedMapping = agentClassMappingRepository.findById(agentClass)
                .map(entity -> modelMapper.map(entity, AgentClassParametersMapping.class))
                .orElseThrow(() -> new ResourceNotFoundException("No parameter mapping found for agent class " + agentClass));

        agentClassMappingRepository.deleteById(agentClass);
        logger.debug("Deleted mapping {}", deletedMapping);
        return deletedMapping;
    }

    @Override
    public Optional<AgentParametersMapping> getAgentParameters(String agentId) {
        verifyArgNotBlank(agentId, "agentId must not be blank");
        // Same pattern as getFlowParameters: an absent row yields Optional.empty().
        return agentMappingRepository.findById(agentId)
                .map(entity -> modelMapper.map(entity, AgentParametersMapping.class));
    }

    @Override
    public AgentParametersMapping assignAgentParameters(String agentId, String parameterContextId) {
        verifyArgNotBlank(agentId, "agentId must not be blank");
        verifyArgNotBlank(parameterContextId, "parameterContextId must not be blank");

        // Keyed by agent id, so at most one stored mapping exists per agent.
        AgentParametersMappingEntity createdEntity = agentMappingRepository.save(new AgentParametersMappingEntity(agentId, parameterContextId));
        AgentParametersMapping createdMapping = modelMapper.map(createdEntity, AgentParametersMapping.class);
        logger.debug("Created mapping {}", createdMapping);
        return createdMapping;
    }

    @Override
    public AgentParametersMapping clearAgentParameters(String agentId) {
        verifyArgNotBlank(agentId, "agentId must not be blank");

        // Throws ResourceNotFoundException for an unmapped agent before anything is deleted.
        AgentParametersMapping deletedMapping = agentMappingRepository.findById(agentId)
                .map(entity -> modelMapper.map(entity, AgentParametersMapping.class))
                .orElseThrow(() -> new ResourceNotFoundException("No parameter mapping found for agent " + agentId));

        agentMappingRepository.deleteById(agentId);
        logger.debug("Deleted mapping {}", deletedMapping);
        return deletedMapping;
    }

    /**
     * Any of the three ids may be null or blank; that level is skipped, and with none present an
     * empty set is returned. Sensitive values are decrypted only when getSensitiveValuesAsPlaintext is set.
     */
    @Override
    public Set<Parameter> getMergedParameters(String flowId, String agentClass, String agentId, boolean getSensitiveValuesAsPlaintext) {
        logger.trace("Merging parameter contexts for flow={}, class={}, agent={}", flowId, agentClass, agentId);
        // Declared final because the ifPresent lambdas below capture it. It serves only as a
        // working set for overlayParameters and is never persisted.
        final ParameterContext mergedContext = new ParameterContext();
        // Starting from an explicit empty set means the result is an empty set when no level has a
        // mapping or a context.
        mergedContext.setParameters(new HashSet<>());

        // Each step can end the chain with an empty Optional: null, blank, unmapped, or a context
        // id the parameter service does not return. In every such case the flow level is simply
        // skipped. The isNotBlank filter also keeps whitespace-only ids from reaching
        // getFlowParameters.
        Optional<ParameterContext> flowContext = Optional.ofNullable(flowId)
                .filter(StringUtils::isNotBlank)
                .flatMap(this::getFlowParameters)
                .map(FlowParametersMapping::getParameterContextId)
                .flatMap(contextId -> parameterService.getParameterContext(contextId, getSensitiveValuesAsPlaintext));

        // Same chain for the agent class level, with the same flag for whether sensitive values
        // come back as plaintext.
        Optional<ParameterContext> agentClassContext = Optional.ofNullable(agentClass)
                .filter(StringUtils::isNotBlank)
                .flatMap(this::getAgentClassParameters)
                .map(AgentClassParametersMapping::getParameterContextId)
                .flatMap(contextId -> parameterService.getParameterContext(contextId, getSensitiveValuesAsPlaintext));

        // Same chain for the agent level. All three contexts are fetched before any overlay is
        // applied.
        Optional<ParameterContext> agentContext = Optional.ofNullable(agentId)
                .filter(StringUtils::isNotBlank)
                .flatMap(this::getAgentParameters)
                .map(AgentParametersMapping::getParameterContextId)
                .flatMap(contextId -> parameterService.getParameterContext(contextId, getSensitiveValuesAsPlaintext));

        // Each overlay replaces the merged set with the result of combining it with the next
        // context. That makes the order flow, then agent class, then agent: the more specific
        // level is overlaid last.
        flowContext.ifPresent(ctx -> {
            logger.trace("Parameters for flow={}: {}", flowId, ctx.getParameters());
            mergedContext.setParameters(mergedContext.overlayParameters(ctx));
        });
        agentClassContext.ifPresent(ctx -> {
            logger.trace("Parameters for agentClass={}: {}", agentClass, ctx.getParameters());
            mergedContext.setParameters(mergedContext.overlayParameters(ctx));
        });
        // Last overlay. For example, with only an agent id mapped, this is the single context
        // applied to the empty starting set.
        agentContext.ifPresent(ctx -> {
            logger.trace("Parameters for agent={}: {}", agentId, ctx.getParameters());
            mergedContext.setParameters(mergedContext.overlayParameters(ctx));
        });

        logger.trace("Merged parameter contexts for flow={}, class={}, agent={}: {}", flowId, agentClass, agentId, mergedContext.getParameters());
        // The returned set is the working context's own set, not a copy.
        return mergedContext.getParameters();
    }


    /**
     * Checks if the passed arg is present, else throws exception with specified message.
     *
     * @param arg     arg to validate (required)
     * @param message message used to generate the {@link IllegalArgumentException} if the arg doesn't exist.
     */
    private void verifyArgNotNull(Object arg, String message) {
        if (arg == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks if the passed arg is present, else throws exception with specified message.
     *
     * @param arg     arg to validate (required). Must be neither null nor empty.
     * @param message message used to generate the {@link IllegalArgumentException} if the arg doesn't exist.
     */
    private void verifyArgNotBlank(String arg, String message) {
        // Only null and the empty string are rejected here. A whitespace-only id such as " "
        // passes and is used as a key.
        if (arg == null || arg.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
