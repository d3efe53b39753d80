/*
 * Marks agents as missing when their last heartbeat is older than the allowed interval. Each run
 * walks every agent class using that class's resolved interval, then checks the agents with no
 * class against the global interval. The last-seen time comes from the metrics registry. Each
 * newly missing agent is saved through the agent service with its state set and, when known, its
 * last-seen time.
 */
package com.wellerix.cem.efm.monitor.core;

import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.metrics.AgentMetricsRegistry;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.service.agent.AgentService;

import java.time.Duration;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MissingAgentMonitorTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(MissingAgentMonitorTask.class);
    /**
     * Used when the registry has no last-seen time; since 0 is the epoch, such an agent exceeds
     * every positive interval and is marked missing on its first check.
     */
    private static final long AGENT_LASTSEEN_TIMESTAMP_UNKNOWN = 0L;

    private final MonitorConfigurationProperties properties;
    private final AgentService agentService;
    private final AgentMetricsRegistry agentMetricsRegistry;

    @Autowired
    public MissingAgentMonitorTask(MonitorConfigurationProperties properties, AgentService agentService, AgentMetricsRegistry agentMetricsRegistry) {
        this.properties = properties;
        this.agentService = agentService;
        this.agentMetricsRegistry = agentMetricsRegistry;
    }

    @Override
    public void run() {
        log.debug("Checking for missing agents");

        // One timestamp for the whole run, so every group is judged against the same moment.
        final long now = System.currentTimeMillis();
        int missingAgentCount = 0;

        final List<AgentClass> agentClassList = agentService.getAgentClasses();
        for (AgentClass agentClass : agentClassList) {
            final String agentClassName = agentClass.getName();
            final Duration maxHeartbeatInterval = properties.resolveMaxHeartbeatIntervalForClass(agentClassName);
            final List<Agent> agents = agentService.getAgents(agentClassName);
            missingAgentCount += checkForMissingAgents(agents, maxHeartbeatInterval, now);
        }

        // use global threshold for "no class" agents
        final Duration maxHeartbeatInterval = properties.getMaxHeartbeatInterval();
        // A null class name asks the agent service for the agents that have no class.
        final String notAssignedToAnyClass = null;
        final List<Agent> classlessAgents = agentService.getAgents(notAssignedToAnyClass);
        missingAgentCount += checkForMissingAgents(classlessAgents, maxHeartbeatInterval, now);

        log.debug("Done checking for missing agents. {} missing agents detected.", missingAgentCount);
    }

    private long getAgentLastSeenTimestamp(Agent agent) {
        final AgentMetrics agentMetrics = agentMetricsRegistry.getAgentMetrics(agent.getIdentifier());
        final Long agentLastSeenTimestamp = agentMetrics != null ? agentMetrics.getLastSeenTimestamp() : null;
        return agentLastSeenTimestamp != null ? agentLastSeenTimestamp : AGENT_LASTSEEN_TIMESTAMP_UNKNOWN;
    }

    /**
     * Returns how many agents it newly marked, and a null, zero or negative interval disables the
     * check for the group. The comparison is strict: with a 60 s interval, an agent last seen
     * 60000 ms ago is kept, while one seen 60001 ms ago is marked.
     */
    private int checkForMissingAgents(final List<Agent> agents, final Duration maxHeartbeatInterval, final long now) {
        if (maxHeartbeatInterval == null || maxHeartbeatInterval.isZero() || maxHeartbeatInterval.isNegative()) {
            return 0;
        }

        // A MutableInt is used because the lambda below cannot reassign a local int.
        final MutableInt missingAgentCount = new MutableInt(0);
        final long maxHeartbeatIntervalInMillis = maxHeartbeatInterval.toMillis();

        agents.stream()
                // do not bother to check agents already marked as missing
                .filter((agent) -> (AgentState.MISSING != agent.getState()))
                .forEach((agent) -> {
                    final long agentLastSeenTimestamp = getAgentLastSeenTimestamp(agent);
                    if (now - agentLastSeenTimestamp > maxHeartbeatIntervalInMillis) {
                        missingAgentCount.increment();
                        agent.setState(AgentState.MISSING);
                        // The stored last-seen value is overwritten only with a real timestamp,
                        // never with the unknown value 0.
                        if (agentLastSeenTimestamp != AGENT_LASTSEEN_TIMESTAMP_UNKNOWN) {
                            agent.setLastSeen(agentLastSeenTimestamp);
                        }
                        // Each newly missing agent is saved at once; agents already MISSING were
                        // filtered out, so they are not updated again.
                        agentService.updateAgent(agent);
                    }
                });

        // These counts feed only the debug log in run.
        return missingAgentCount.intValue();
    }
}
