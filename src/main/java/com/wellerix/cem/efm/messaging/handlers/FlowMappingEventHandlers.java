package com.wellerix.cem.efm.messaging.handlers;

import com.wellerix.cem.efm.cluster.ClusterContext;
import com.wellerix.cem.efm.messaging.EventType;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.BulkOperation;
import com.wellerix.cem.efm.model.BulkOperationState;
import com.wellerix.cem.efm.model.FlowMapping;
import com.wellerix.cem.efm.model.Operation;
import com.wellerix.cem.efm.model.OperationState;
import com.wellerix.cem.efm.model.OperationType;
import com.wellerix.cem.efm.service.agent.AgentService;
import com.wellerix.cem.efm.service.flow.FlowUriProvider;
import com.wellerix.cem.efm.service.operation.OperationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.messaging.Message;

/**
 * A class that receives, inspects and acts upon <code>CREATED</code> and <code>MODIFIED</code> FlowMapping events.
 * These events result in a number of things
 *
 * <ol>
 *     <li>This can trigger new Operations to be stuffed into the Operations table</li>
 *     <li>New flows are distributed to all known agents in the associated AgentClass</li>
 * </ol>
 */
@Configuration
public class FlowMappingEventHandlers {

    private static final Logger log = LoggerFactory.getLogger(FlowMappingEventHandlers.class);

    private final ClusterContext clusterContext;
    private final OperationService operationService;
    private final AgentService agentService;
    private final FlowUriProvider flowUriProvider;

    @Autowired
    public FlowMappingEventHandlers(final OperationService operationService, final AgentService agentService,
                                    final FlowUriProvider flowUriProvider, final ClusterContext clusterContext) {
        this.operationService = operationService;
        this.agentService = agentService;
        this.flowUriProvider = flowUriProvider;
        this.clusterContext = clusterContext;
    }

    /**
     * Listens on flowMappingEvents and passes on only CREATED or MODIFIED events; any other or
     * missing eventType header is dropped before the handler runs.
     */
    @Bean
    public IntegrationFlow updateAgentFlowsOnFlowMappingUpdate() {
        return IntegrationFlows
                .from("flowMappingEvents")
                .filter(Message.class, message -> {
                    // Identity comparison is enough because EventType values are enum constants; a
                    // header of another type never matches.
                    if (EventType.CREATED == message.getHeaders().get("eventType") ||
                            EventType.MODIFIED == message.getHeaders().get("eventType")) {
                        return true;
                    }

                    return false;
                })
                .handle(FlowMapping.class, (payload, headers) -> performBulkFlowUpdateIfNecessary(payload))
                .channel("nullChannel")
                .get();
    }

    /*
        Only the cluster leader acts on the event. If agents are already known in the target AgentClass, a
        BulkOperation is created and referenced by a new flow update Operation for each of those agents.
     */
    private FlowMapping performBulkFlowUpdateIfNecessary(final FlowMapping flowMapping) {

        // Only the leader creates operations, so each event yields a single bulk operation across
        // the cluster rather than one per node.
        if (!this.clusterContext.isLeader()) {
            log.debug("This node is not the cluster leader, so this flow mapping event will be ignored: {}", flowMapping);
            return flowMapping;
        }

        /* Are there any known agents in this class? If not, there is no need to perform a bulk operation */
        final String agentClassName = flowMapping.getAgentClass();
        final List<Agent> agentsInClass = agentService.getAgents(agentClassName);
        // A null or empty agent list creates nothing; agents that register later are expected to
        // pick up the mapping on their own.
        if (agentsInClass != null && !agentsInClass.isEmpty()) {
            final String newFlowId = flowMapping.getFlowId();

            log.debug("Updating all known agents in class '{}' to flow '{}'", agentClassName, newFlowId);

            /* Create a new bulk operation assigned to this newly mapped agent class */
            BulkOperation bulkOperation = new BulkOperation();
            bulkOperation.setAgentClass(agentClassName);
            bulkOperation.setState(BulkOperationState.NEW);
            // The bulk operation must be created first, because its generated id is stamped onto
            // every per-agent operation below.
            BulkOperation createdBulkOperation = operationService.createBulkOperation(bulkOperation);

            /* Now create operations for each agent and assign them to the newly created bulk operation */
            for (Agent agent : agentsInClass) {
                Operation flowUpdateOperation = new Operation();
                flowUpdateOperation.setOperation(OperationType.UPDATE);
                flowUpdateOperation.setOperand("configuration");

                // The URI is resolved per agent, so each operation may carry a different location
                // for the same flow id.
                String flowLocation = flowUriProvider.getRelativeFlowUri(newFlowId, agent);

                Map<String, String> args = new HashMap<>();
                args.put("location", flowLocation);
                // The args map holds string values, so the flag is the text "true" rather than a
                // boolean.
                args.put("persist", "true");

                flowUpdateOperation.setArgs(args);
                // Operations start as READY. With three agents, one NEW bulk operation and three
                // READY operations are created, each referencing the bulk operation's id.
                flowUpdateOperation.setState(OperationState.READY);
                flowUpdateOperation.setTargetAgentId(agent.getIdentifier());
                flowUpdateOperation.setBulkOperationId(createdBulkOperation.getId());

                operationService.createOperation(flowUpdateOperation);
            }
        } else {
            log.debug("No known agents registered for agent class '{}', this flow mapping will only impact future agents.", agentClassName);
        }

        // The mapping is returned unchanged on every path so the flow can forward it to
        // nullChannel.
        return flowMapping;
    }

}
