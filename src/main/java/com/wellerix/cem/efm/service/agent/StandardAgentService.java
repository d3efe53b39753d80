/*
 * Backs AgentService with three Hazelcast maps fetched by name in the constructor, so every node
 * using the same names shares agents, agent classes and manifests. Agent queries read all agents
 * and filter them in memory; the paged class listing sorts all classes by name and cuts one page
 * out of that list. registerAgentClass is the only method that locks: it reads, merges and writes
 * a class under a per-name lock and publishes it after unlocking.
 */
package com.wellerix.cem.efm.service.agent;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.wellerix.cem.efm.cluster.SupportedDistributedCaches;
import com.wellerix.cem.efm.db.query.PageableFactory;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentManifest;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;
import com.wellerix.cem.efm.util.ListContainerUtil;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.MessageChannel;
import org.springframework.stereotype.Service;

/**
 * Keeps agents, agent classes and manifests in the Hazelcast maps that all cluster nodes share.
 */
@Service
public class StandardAgentService implements AgentService {
    private static final Logger log = LoggerFactory.getLogger(StandardAgentService.class);

    /**
     * Keyed by agent identifier, as updateAgent writes it; agentClasses is keyed by class name.
     */
    private final IMap<String, Agent> agents;
    private final IMap<String, AgentClass> agentClasses;
    private final IMap<String, AgentManifest> agentManifests;
    private final MessageChannel agentManifestMappingEvents;

    @Autowired
    public StandardAgentService(HazelcastInstance hazelcastInstance,
                                @Qualifier("agentManifestMappingEvents") MessageChannel agentManifestMappingEvents) {
        this.agents = hazelcastInstance.getMap(SupportedDistributedCaches.AGENT_CACHE);
        this.agentClasses = hazelcastInstance.getMap(SupportedDistributedCaches.AGENT_CLASS_CACHE);
        this.agentManifests = hazelcastInstance.getMap(SupportedDistributedCaches.AGENT_MANIFEST_CACHE);
        this.agentManifestMappingEvents = agentManifestMappingEvents;
    }

    @Override
    public Optional<Agent> getAgent(String agentId) {
        return Optional.ofNullable(agents.get(agentId));
    }

    @Override
    public boolean agentExists(String agentId) {
        return agents.containsKey(agentId);
    }

    @Override
    public List<Agent> getAgents(String agentClass) {
        // Objects.equals lets a null class match agents with no class; every call reads all
        // agents, so its cost grows with the whole agent count.
        return agents.values().stream()
                .filter(agent -> Objects.equals(agentClass, agent.getAgentClass()))
                .collect(Collectors.toList());
    }

    @Override
    public long getAgentCount(String agentClass) {
        return getAgents(agentClass).size();
    }

    @Override
    public long getAgentCount(String agentClass, AgentState state) {
        return getAgentIdsByClassAndState(agentClass, state).size();
    }

    @Override
    public List<String> getAgentIdsByClass(String agentClass) {
        return getAgents(agentClass).stream().map(Agent::getIdentifier).collect(Collectors.toList());
    }

    @Override
    public List<String> getAgentIdsByClassAndState(String agentClass, AgentState state) {
        // Enum values are compared by identity; a null state matches only agents whose state is
        // null.
        return getAgents(agentClass).stream()
                .filter(agent -> agent.getState() == state)
                .map(Agent::getIdentifier)
                .collect(Collectors.toList());
    }

    @Override
    public Agent updateAgent(Agent agent) {
        // set replaces any agent stored under the same identifier; the method returns the argument
        // it was given.
        agents.set(agent.getIdentifier(), agent);
        return agent;
    }

    @Override
    public List<AgentClass> getAgentClasses() {
        return agentClasses.values().stream()
                .sorted(Comparator.comparing(AgentClass::getName))
                .collect(Collectors.toList());
    }

    @Override
    public ListContainer<AgentClass> getAgentClasses(QueryParameters queryParameters) {
        final Pageable pageable = PageableFactory.defaultFactory().pageableFromQueryParameters(queryParameters);
        final List<AgentClass> all = getAgentClasses();
        // Clamping the offset to the list size makes a page past the end an empty sublist instead
        // of an exception: with 45 classes and 20 per page, page 3 has offset 60, so from and to
        // are both 45.
        final int from = (int) Math.min(pageable.getOffset(), all.size());
        // The last page is cut short: page 2 has offset 40, giving from 40 and to min(60, 45) =
        // 45, so five classes.
        final int to = Math.min(from + pageable.getPageSize(), all.size());
        // The total passed to PageImpl is the count of all classes, not of this page.
        return ListContainerUtil.mapPage(new PageImpl<>(all.subList(from, to), pageable, all.size()), Function.identity());
    }

    @Override
    public Optional<AgentClass> getAgentClass(String name) {
        return Optional.ofNullable(agentClasses.get(name));
    }

    @Override
    public boolean agentClassExists(String name) {
        return agentClasses.containsKey(name);
    }

    @Override
    public AgentClass registerAgentClass(String name, String agentManifestId) {
        final AgentClass agentClass;
        final boolean changed;
        // Locked so that agents of one class registering at once do not drop each other's manifest ids.
        agentClasses.lock(name);
        try {
            final AgentClass known = agentClasses.get(name);
            agentClass = known != null ? known : new AgentClass();
            agentClass.setName(name);
            // A stored class may lack a manifest set, so one is created before add is called.
            if (agentClass.getAgentManifests() == null) {
                agentClass.setAgentManifests(new HashSet<>());
            }
            // HashSet.add returns false for an id already present: a class holding m1 and given m1
            // again gives false, so nothing is written and no event is sent, while m2 gives true.
            changed = agentManifestId != null && agentClass.getAgentManifests().add(agentManifestId);
            // A new class is stored even when the manifest id is null, but only a gained id
            // triggers the event.
            if (known == null || changed) {
                agentClasses.set(name, agentClass);
            }
        } finally {
            // Unlocking in finally keeps the name from staying locked when a map call throws.
            agentClasses.unlock(name);
        }
        // The event goes out after the unlock, so the channel's handlers run without holding this
        // class's lock.
        if (changed) {
            log.debug("Agent class {} gained manifest {}", name, agentManifestId);
            agentManifestMappingEvents.send(MessageBuilder.withPayload(agentClass).build());
        }
        return agentClass;
    }

    @Override
    public Optional<AgentManifest> getAgentManifest(String agentManifestId) {
        return Optional.ofNullable(agentManifests.get(agentManifestId));
    }

    @Override
    public void registerAgentManifest(AgentManifest agentManifest) {
        // putIfAbsent keeps the first manifest stored under an identifier; a later one with the
        // same identifier is dropped without notice.
        agentManifests.putIfAbsent(agentManifest.getIdentifier(), agentManifest);
    }
}
