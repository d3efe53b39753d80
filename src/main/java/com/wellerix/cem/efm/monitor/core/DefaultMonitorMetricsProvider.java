/*
 * Builds monitoring views for one agent or for a whole agent class. Agent counts and existence
 * checks come from the agent service, reported metrics from the registry, a class's flow
 * assignment from the flow service, and a flow's connection list from the flow details provider.
 * For a class, each agent's metrics go into a mean-average aggregator, and connection metrics are
 * dropped for agents not running the class's mapped flow. Single-agent and averaged results both
 * pass through toDetailMetrics, which lists the default repositories and gives every known
 * connection either reported or empty metrics.
 */
package com.wellerix.cem.efm.monitor.core;

import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.metrics.AgentMetricsRegistry;
import com.wellerix.cem.efm.metrics.AgentRepoMetrics;
import com.wellerix.cem.efm.metrics.FlowConnectionMetrics;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.model.FlowMapping;
import com.wellerix.cem.efm.monitor.api.AgentClassMetrics;
import com.wellerix.cem.efm.monitor.api.ConnectionDetails;
import com.wellerix.cem.efm.monitor.api.ConnectionMetrics;
import com.wellerix.cem.efm.monitor.api.DetailMetrics;
import com.wellerix.cem.efm.monitor.api.MonitorMetricsProvider;
import com.wellerix.cem.efm.monitor.api.RepositoryDetails;
import com.wellerix.cem.efm.monitor.api.RepositoryMetrics;
import com.wellerix.cem.efm.service.agent.AgentService;
import com.wellerix.cem.efm.service.flow.C2FlowService;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class DefaultMonitorMetricsProvider implements MonitorMetricsProvider {
    private static final Logger log = LoggerFactory.getLogger(DefaultMonitorMetricsProvider.class);

    /**
     * Display names for the two repositories that every view lists; getRepositoryDetails shows any
     * other repository under its raw id as the name.
     */
    private static final Map<String,String> repositoryNamesById = new HashMap<>(2);
    static {
        repositoryNamesById.put("flowfile", "FlowFile");
        repositoryNamesById.put("provenance", "Provenance");
    }

    private final MonitorConfigurationProperties properties;
    private final AgentService agentService;
    private final AgentMetricsRegistry agentMetricsRegistry;
    private final FlowDetailsProvider flowDetailsProvider;
    private final C2FlowService flowService;

    @Autowired
    public DefaultMonitorMetricsProvider(MonitorConfigurationProperties properties, AgentService agentService, AgentMetricsRegistry agentMetricsRegistry,
                                         FlowDetailsProvider flowDetailsProvider, C2FlowService flowService) {
        this.properties = properties;
        this.agentService = agentService;
        this.agentMetricsRegistry = agentMetricsRegistry;
        this.flowDetailsProvider = flowDetailsProvider;
        this.flowService = flowService;
    }

    /**
     * Counts missing agents only when a positive heartbeat interval applies to the class;
     * otherwise it reports 0 without querying, which matches the missing-agent task, which marks
     * none in that case.
     */
    @Override
    public AgentClassMetrics getAgentClassMetrics(String agentClass) {
        Assert.hasText(agentClass, "agentClass must not be blank");

        final long agentCount = agentService.getAgentCount(agentClass);
        final long missingAgentCount = isValidHeartbeatInterval(agentClass)
                ? agentService.getAgentCount(agentClass, AgentState.MISSING) : 0;

        final AgentClassMetrics agentClassMetrics = new AgentClassMetrics();
        agentClassMetrics.setAgentCount(agentCount);
        agentClassMetrics.setMissingAgentCount(missingAgentCount);
        return agentClassMetrics;
    }

    /**
     * True only for a configured, strictly positive interval, taken from the class override or
     * else the global default; a zero override disables missing counts for that class even when a
     * global interval is set.
     */
    private boolean isValidHeartbeatInterval(final String agentClass) {
        final Duration maxHeartbeatInterval = properties.resolveMaxHeartbeatIntervalForClass(agentClass);
        return maxHeartbeatInterval != null &&
                !maxHeartbeatInterval.isZero() && !maxHeartbeatInterval.isNegative();
    }

    /**
     * The flow used for connection details is the one the agent reported in its own metrics, not a
     * class-level mapping.
     */
    @Override
    public DetailMetrics getAgentDetailMetrics(final String agentId) {
        Assert.hasText(agentId, "agentId cannot be null or blank");
        // An unknown agent gets no repository entries at all, while a known agent that has not
        // reported yet gets the default repository entries and no connections, because its null
        // flowId leads to an empty connection list.
        if (!agentService.agentExists(agentId)) {
            return new DetailMetrics();  // agent does not exist
        }

        final AgentMetrics agentMetrics = agentMetricsRegistry.getAgentMetrics(agentId);
        // metrics may not have been reported yet for an existing agent
        final String flowId = agentMetrics != null ? agentMetrics.getFlowId() : null;

        final boolean flowIsMapped = flowId != null;
        // An empty Optional from the provider is handled like an unmapped flow, so no connections
        // are listed.
        final Optional<List<ConnectionDetails>> connectionDetailsOptional =
                (flowIsMapped ? flowDetailsProvider.getConnectionDetails(flowId) : Optional.empty());
        final List<ConnectionDetails> connectionDetailsList =
                connectionDetailsOptional.orElse(Collections.emptyList());

        return toDetailMetrics(agentMetrics, connectionDetailsList);
    }

    /**
     * Connection details come from the class's flow mapping rather than from any agent's reported
     * flow, so they can differ from what getAgentDetailMetrics returns for one of the class's
     * agents.
     */
    @Override
    public DetailMetrics getAgentClassDetailMetrics(final String agentClass) {
        Assert.hasText(agentClass, "agentClass cannot be null or blank");
        // An unknown class gets an empty DetailMetrics, without even the default repository
        // entries.
        if (!agentService.agentClassExists(agentClass)) {
            log.debug("Agent class '{}' does not exist! Returning empty detail metrics.", agentClass);
            return new DetailMetrics();  // agent class does not exist
        }
        final AgentMetricsAggregator agentClassMetricsAggregator = new AgentMetricsAggregator.MeanAverageAggregator();
        // retrieve agent class flow assignment
        final Optional<FlowMapping> flowMapping = flowService.getFlowMapping(agentClass);
        final boolean isFlowMapped = flowMapping.isPresent();

        // flowId stays null when the class has no mapping, and it is passed to the provider only
        // when a mapping exists.
        final String flowId = flowMapping.map(FlowMapping::getFlowId).orElse(null);
        final Optional<List<ConnectionDetails>> connectionDetailsOptional =
                (isFlowMapped ? flowDetailsProvider.getConnectionDetails(flowId) : Optional.empty());

        final List<ConnectionDetails> connectionDetailsList =
                connectionDetailsOptional.orElse(Collections.emptyList());

        // aggregate all the detail metrics together and then return the result summed metrics
        agentService.getAgentIdsByClass(agentClass).forEach((agentId) -> {
            final AgentMetrics agentMetrics = agentMetricsRegistry.getAgentMetrics(agentId);
            // Agents that have not reported are skipped, so they do not pull averages toward zero.
            if (agentMetrics != null) {
                // Connection metrics are kept only when the class has a mapped flow with known
                // connections and the agent runs that same flow; otherwise connection ids from
                // different flows would be averaged together. The registry hands out a copy, so
                // the stored metrics keep their list.
                if (isFlowMapped && !connectionDetailsList.isEmpty()) {
                    // make sure flow assignments match so that connection metrics match as well
                    if (agentMetrics.getFlowId() == null ||
                        !agentMetrics.getFlowId().equals(flowId)) {
                        // This agent runs another flow or reported none, so only its repository
                        // metrics take part in the average.
                        agentMetrics.setConnectionMetrics(null);
                    }
                } else {
                    // flow is not mapped so we will ignore connection metrics for now
                    agentMetrics.setConnectionMetrics(null);
                }
                // Values are averaged per repository id and per connection id across agents, with
                // integer division; for example, flowfile sizes of 10 and 15 average to 12.
                agentClassMetricsAggregator.add(agentMetrics);
            }
        });
        // If no agent was added, the aggregator returns its initial empty AgentMetrics, so the
        // result holds the default repositories and empty metrics for every listed connection.
        final AgentMetrics aggregatedAgentClassMetrics = agentClassMetricsAggregator.aggregate();
        return toDetailMetrics(aggregatedAgentClassMetrics, connectionDetailsList);
    }

    /**
     * Connection metrics are emitted once per distinct id in connectionDetails, in set order
     * rather than list order, and reported metrics for connections outside that list are dropped.
     * A null agentMetrics yields connection details but no connection metrics.
     */
    private DetailMetrics toDetailMetrics(final AgentMetrics agentMetrics, final List<ConnectionDetails> connectionDetails) {
        final Set<String> connectionIds = connectionDetails.stream()
                .map(ConnectionDetails::getId)
                .collect(Collectors.toSet());

        final DetailMetrics detailMetrics = new DetailMetrics();

        // Add connection details without any associated metrics.
        detailMetrics.setConnectionDetails(connectionDetails);

        // Add details for the default repositories initially.
        detailMetrics.addRepositoryDetails(getRepositoryDetails("flowfile"));
        // Both defaults are listed even with no metrics reported.
        detailMetrics.addRepositoryDetails(getRepositoryDetails("provenance"));

        // Add the agent metrics if any have been populated
        if (agentMetrics != null) {
            // Repository metrics are not filtered; ids other than the two defaults also get a
            // details entry named after the id.
            if (agentMetrics.getRepositoryMetrics() != null) {
                agentMetrics.getRepositoryMetrics().stream()
                        .map(this::toRepositoryMetrics)
                        .forEach(repositoryMetrics -> {
                            detailMetrics.addRepositoryMetrics(repositoryMetrics);

                            final String repoId = repositoryMetrics.getId();
                            // The defaults already have details, so skipping them avoids a second
                            // entry; a null id still adds metrics but no details.
                            if (repoId != null && !"flowfile".equals(repoId) && !"provenance".equals(repoId)) {
                                detailMetrics.addRepositoryDetails(getRepositoryDetails(repoId));
                            }
                        });
            }

            // If a connection id is reported twice, the later entry wins.
            final Map<String, ConnectionMetrics> connectionMetricsById = new HashMap<>();
            if (agentMetrics.getConnectionMetrics() != null) {
                agentMetrics.getConnectionMetrics().stream()
                        .filter(cm -> connectionIds.contains(cm.getId()))
                        .map(this::toConnectionMetrics)
                        .forEach(cm -> {
                            connectionMetricsById.put(cm.getId(), cm);
                        });
            }

            // For each connection Id, add the metrics for that connection (if we have metrics)
            // or default metrics (populated with connection Id) if we do not have metrics
            // for that connection.
            connectionIds.stream()
                    .map(id -> connectionMetricsById.getOrDefault(id, defaultConnectionMetrics(id)))
                    .forEach(detailMetrics::addConnectionMetrics);
        }

        return detailMetrics;
    }

    private RepositoryMetrics toRepositoryMetrics(final AgentRepoMetrics agentRepoMetrics) {
        final RepositoryMetrics repositoryMetrics = new RepositoryMetrics();
        repositoryMetrics.setId(agentRepoMetrics.getId());
        repositoryMetrics.setDataSize(agentRepoMetrics.getDataSize());
        repositoryMetrics.setDataSizeMax(agentRepoMetrics.getDataSizeMax());
        repositoryMetrics.setSize(agentRepoMetrics.getSize());
        repositoryMetrics.setSizeMax(agentRepoMetrics.getSizeMax());
        return repositoryMetrics;
    }

    private ConnectionMetrics toConnectionMetrics(final FlowConnectionMetrics flowConnectionMetrics) {
        final ConnectionMetrics connectionMetrics = new ConnectionMetrics();
        connectionMetrics.setId(flowConnectionMetrics.getId());
        connectionMetrics.setDataSize(flowConnectionMetrics.getDataSize());
        connectionMetrics.setDataSizeMax(flowConnectionMetrics.getDataSizeMax());
        connectionMetrics.setSize(flowConnectionMetrics.getSize());
        connectionMetrics.setSizeMax(flowConnectionMetrics.getSizeMax());
        return connectionMetrics;
    }

    /**
     * With a null id the details object stays empty; otherwise the name comes from the default map
     * or falls back to the id.
     */
    private RepositoryDetails getRepositoryDetails(final String repositoryId) {
        final RepositoryDetails repositoryDetails = new RepositoryDetails();

        if (repositoryId != null) {
            repositoryDetails.setId(repositoryId);
            repositoryDetails.setName(repositoryNamesById.getOrDefault(repositoryId, repositoryId));
        }

        return repositoryDetails;
    }

    /**
     * Only the id is set, so every listed connection still appears in the metrics.
     */
    private ConnectionMetrics defaultConnectionMetrics(final String connectionId) {
        final ConnectionMetrics connectionMetrics = new ConnectionMetrics();
        connectionMetrics.setId(connectionId);
        return connectionMetrics;
    }
}
