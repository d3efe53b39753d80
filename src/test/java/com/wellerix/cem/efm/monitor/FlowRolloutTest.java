/*
 * Runs against the running application. Agents heartbeat over CoAP through AgentClient, mappings
 * and designer flows are written over REST or straight into Hazelcast maps, and results are read
 * back from REST endpoints, OperationService and StandardFlowDetailsProvider. Every name carries
 * the random id suffix, so data left by other tests in the shared caches does not match the
 * lookups or the event filter. Work that follows a mapping change asynchronously is awaited by
 * polling for up to 100 rounds of 50 ms.
 */
package com.wellerix.cem.efm.monitor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.wellerix.cem.efm.EfmIntegrationTest;
import com.wellerix.cem.efm.cluster.ClusterContext;
import com.wellerix.cem.efm.cluster.SupportedDistributedCaches;
import com.wellerix.cem.efm.messaging.handlers.FlowMappingEventHandlers;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.C2OperationState.State;
import com.wellerix.cem.efm.model.Flow;
import com.wellerix.cem.efm.model.FlowMapping;
import com.wellerix.cem.efm.model.FlowSummary;
import com.wellerix.cem.efm.model.OperationType;
import com.wellerix.cem.efm.model.flow.FDFlowEvent;
import com.wellerix.cem.efm.model.flow.FDFlowEventType;
import com.wellerix.cem.efm.monitor.api.ConnectionDetails;
import com.wellerix.cem.efm.monitor.core.StandardFlowDetailsProvider;
import com.wellerix.cem.efm.service.agent.AgentService;
import com.wellerix.cem.efm.service.flow.FlowUriProvider;
import com.wellerix.cem.efm.service.flow.StandardFDFlowManager;
import com.wellerix.cem.efm.service.operation.OperationService;
import com.hazelcast.core.HazelcastInstance;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.californium.core.CoapServer;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Flow mappings rolling flows out to agents, and the monitor's flow branches.
 */
class FlowRolloutTest extends EfmIntegrationTest {

    @Autowired
    private CoapServer coapServer;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private HazelcastInstance hazelcast;
    @Autowired
    private SubscribableChannel flowMappingEvents;
    @Autowired
    private OperationService operationService;
    @Autowired
    private AgentService agentService;
    @Autowired
    private FlowUriProvider flowUriProvider;
    @Autowired
    private StandardFlowDetailsProvider flowDetailsProvider;

    /**
     * Suffix for every agent, class, flow and designer flow name that this test instance creates.
     */
    private final String id = UUID.randomUUID().toString();

    private Map put(String agentClass, String flowId) {
        // The PUT carries no body; the class and flow come only from the path, and the reply body
        // is read as a plain map.
        return rest.exchange("/efm/api/flow-mappings/{c}/{f}", HttpMethod.PUT, null, Map.class, agentClass, flowId).getBody();
    }

    @Test
    void mappingAClassRollsItsFlowOutToItsAgents() throws Exception {
        final String agentClass = "class-" + id;
        final List<String> events = new CopyOnWriteArrayList<>();
        // Records "<class> <eventType>" for mapping events whose class ends with this test's id
        // and ignores all others; the copy-on-write list lets the handler append while the test
        // thread reads.
        final MessageHandler handler = message -> {
            final String mapped = ((FlowMapping) message.getPayload()).getAgentClass();
            if (mapped.endsWith(id)) {
                events.add(mapped + " " + message.getHeaders().get("eventType"));
            }
        };
        flowMappingEvents.subscribe(handler);
        try (AgentClient agents = new AgentClient(coapServer)) {
            // Empty flow ids register both agents under the class before any mapping exists, so
            // the rollout has two targets.
            agents.heartbeat("a1-" + id, agentClass, "");
            agents.heartbeat("a2-" + id, agentClass, "");
            final FlowSummary flowSummary = new FlowSummary();
            flowSummary.setId("f1-" + id);
            // The flow summary is seeded directly in the cache, and the class summary later
            // reports it as flowSummary.
            hazelcast.getMap(SupportedDistributedCaches.FLOW_SUMMARY_CACHE).put("f1-" + id, flowSummary);

            assertThat(put(agentClass, "f1-" + id)).containsEntry("agentClass", agentClass).containsEntry("flowId", "f1-" + id);
            // Maps a class that has no agents, which must create no bulk operation.
            put("empty-" + id, "f1-" + id);
            // Waits up to 5 s (100 × 50 ms) for the bulk operation to count both agents before
            // heartbeating again.
            for (int i = 0; i < 100 && !operationService.getLatestBulkOperationByAgentClass(agentClass)
                    .filter(bulk -> bulk.getProgress().getTotal() == 2).isPresent(); i++) {
                Thread.sleep(50);
            }

            final String update = String.valueOf(OperationType.UPDATE.ordinal());
            // Each agent's next heartbeat delivers one UPDATE whose location names the flow
            // content for that agent id; a third heartbeat from a1 gets nothing, so a delivered
            // operation is not sent again.
            final List<String[]> first = agents.heartbeat("a1-" + id, agentClass, "");
            final List<String[]> second = agents.heartbeat("a2-" + id, agentClass, "");
            assertThat(first).extracting(o -> o[0], o -> o[2]).containsExactly(tuple(update, "flows/f1-" + id + "/content?aid=a1-" + id));
            assertThat(second).extracting(o -> o[0], o -> o[2]).containsExactly(tuple(update, "flows/f1-" + id + "/content?aid=a2-" + id));
            assertThat(agents.heartbeat("a1-" + id, agentClass, "")).isEmpty();
            // One success and one failure make the bulk operation FAILED, with progress of 2
            // total, 1 successful and 1 failed.
            agents.acknowledge(first.get(0)[1], State.FULLY_APPLIED);
            agents.acknowledge(second.get(0)[1], State.NOT_APPLIED);

            final Map summary = rest.getForObject("/efm/api/monitor/summaries/" + agentClass, Map.class);
            assertThat((Map) summary.get("flowSummary")).containsEntry("id", "f1-" + id);
            final Map latest = (Map) summary.get("latestOperation");
            assertThat(latest).containsEntry("state", "FAILED");
            assertThat((Map) latest.get("progress")).containsEntry("total", 2).containsEntry("successful", 1).containsEntry("failed", 1);
            assertThat(operationService.getLatestBulkOperationByAgentClass("empty-" + id)).isEmpty();

            // Remapping a class that is already mapped gives the third event, MODIFIED, after the
            // two CREATED events in the order they were put.
            put(agentClass, "f2-" + id);
            for (int i = 0; i < 100 && events.size() < 3; i++) {
                Thread.sleep(50);
            }
            assertThat(events).containsExactly(agentClass + " CREATED", "empty-" + id + " CREATED", agentClass + " MODIFIED");
        } finally {
            // Unsubscribes even on failure, so the handler does not outlive this test on the
            // shared channel.
            flowMappingEvents.unsubscribe(handler);
        }
    }

    @Test
    void onlyTheLeaderRollsFlowsOut() {
        final Agent agent = new Agent();
        agent.setIdentifier("agent-" + id);
        agent.setAgentClass("class-" + id);
        agentService.updateAgent(agent);
        // The ClusterContext is a Mockito mock, so its methods return Mockito defaults such as
        // false and null. Under it, the private method, called by reflection because it is not
        // public, must create no bulk operation although the class has an agent. Renaming that
        // method breaks this test only at run time.
        final FlowMappingEventHandlers handlers = new FlowMappingEventHandlers(operationService, agentService, flowUriProvider, Mockito.mock(ClusterContext.class));
        ReflectionTestUtils.invokeMethod(handlers, "performBulkFlowUpdateIfNecessary", new FlowMapping("class-" + id, "flow"));
        assertThat(operationService.getLatestBulkOperationByAgentClass("class-" + id)).isEmpty();
    }

    private static String connection(String connectionId) {
        // Connection JSON named n-<id> with source s/S and destination d/D; identifier c1 gives
        // name n-c1.
        return "{\"identifier\":\"" + connectionId + "\",\"name\":\"n-" + connectionId + "\",\"source\":{\"id\":\"s\",\"name\":\"S\"},"
                + "\"destination\":{\"id\":\"d\",\"name\":\"D\"}}";
    }

    private void designerFlowEvent(String designerFlowId, int revision, FDFlowEventType type, String content) {
        final FDFlowEvent event = new FDFlowEvent();
        // The id <designerFlowId>-<revision> keys both the event map and the content map, which
        // keeps the two entries paired.
        event.setIdentifier(designerFlowId + "-" + revision);
        event.setFlowIdentifier(designerFlowId);
        event.setFlowRevision(BigInteger.valueOf(revision));
        event.setEventType(type);
        hazelcast.getMap(StandardFDFlowManager.FLOW_EVENT_MAP).put(event.getIdentifier(), event);
        hazelcast.getMap(StandardFDFlowManager.FLOW_EVENT_CONTENT_MAP).put(event.getIdentifier(), content);
    }

    private void flow(String flowId, String designerFlowId, Integer revision) {
        final Flow flow = new Flow();
        flow.setId(flowId);
        flow.setDesignerFlowId(designerFlowId);
        // A null revision leaves the flow unpinned, following the designer flow's latest published
        // revision.
        flow.setDesignerFlowRevision(revision == null ? null : BigInteger.valueOf(revision));
        hazelcast.getMap(SupportedDistributedCaches.FLOW_CACHE).put(flowId, flow);
    }

    @Test
    void connectionDetailsComeFromThePublishedDesignerFlow() throws Exception {
        final String designerFlowId = "designer-" + id;
        // Revisions 1 and 2 are published; revision 3 is only a component addition, so its draft
        // connection must never appear.
        designerFlowEvent(designerFlowId, 1, FDFlowEventType.FLOW_PUBLISHED, "{\"connections\":[" + connection("old") + "]}");
        designerFlowEvent(designerFlowId, 2, FDFlowEventType.FLOW_PUBLISHED, "{\"connections\":[" + connection("c1")
                + "],\"processGroups\":[{\"connections\":[" + connection("c2") + "]}]}");
        designerFlowEvent(designerFlowId, 3, FDFlowEventType.COMPONENT_ADDED, "{\"connections\":[" + connection("draft") + "]}");
        flow("latest-" + id, designerFlowId, null);
        flow("pinned-" + id, designerFlowId, 1);

        // The unpinned flow resolves to revision 2 and lists its top-level connection before the
        // one nested in a process group; the flow pinned to revision 1 sees only old.
        assertThat(flowDetailsProvider.getConnectionDetails("latest-" + id).get())
                .extracting(ConnectionDetails::getId, ConnectionDetails::getName, ConnectionDetails::getSourceName, ConnectionDetails::getDestinationId)
                .containsExactly(tuple("c1", "n-c1", "S", "d"), tuple("c2", "n-c2", "S", "d"));
        assertThat(flowDetailsProvider.getConnectionDetails("pinned-" + id).get()).extracting(ConnectionDetails::getId).containsExactly("old");
        assertThat(flowDetailsProvider.getConnectionDetails("unknown-" + id)).isEmpty();

        // The designer endpoint returns the latest published event, -2, and its raw content, whose
        // top-level connections hold only c1.
        final Map designerFlow = rest.getForObject("/efm/api/designer/flows/" + designerFlowId, Map.class);
        assertThat((Map) designerFlow.get("flowEvent")).containsEntry("identifier", designerFlowId + "-2");
        assertThat(((Map) designerFlow.get("flowContent")).get("connections")).asList().extracting("identifier").containsExactly("c1");
        assertThat(rest.getForEntity("/efm/api/designer/flows/unknown-" + id, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);

        // the class's agents running the mapped flow show its connections with their metrics
        final String agentClass = "class-" + id;
        // The class is mapped to the unpinned flow by writing the cache directly.
        hazelcast.getMap(SupportedDistributedCaches.FLOW_MAPPING_CACHE).put(agentClass, new FlowMapping(agentClass, "latest-" + id));
        try (AgentClient agents = new AgentClient(coapServer)) {
            agents.heartbeat("a1-" + id, agentClass, "latest-" + id, "c:c1:4:10:100:1000");
            agents.heartbeat("a2-" + id, agentClass, "latest-" + id, "c:c1:8:10:300:1000", "c:other:1:1:1:1");
            // a3 reports another flow, so its large c1 values must not enter the class mean.
            agents.heartbeat("a3-" + id, agentClass, "other-" + id, "c:c1:100:100:100:100");
        }
        for (String uri : Arrays.asList("agent-classes/" + agentClass, "agents/a2-" + id)) {
            final Map metrics = (Map) rest.getForObject("/efm/api/monitor/" + uri, Map.class).get("detailMetrics");
            assertThat(metrics.get("connectionDetails")).asList().extracting("id").containsExactly("c1", "c2");
            // At class level, c1 is the mean over a1 and a2: size (4 + 8) / 2 = 6 and dataSize
            // (100 + 300) / 2 = 200, while agent a2 alone shows 8 and 300. c2 belongs to the flow
            // but no agent reports it, so it appears with null metrics. a2's connection other is
            // not in the flow and is left out.
            assertThat(metrics.get("connectionMetrics")).asList().extracting("id", "size", "dataSize")
                    .containsExactlyInAnyOrder(tuple("c1", uri.startsWith("agents") ? 8 : 6, uri.startsWith("agents") ? 300 : 200), tuple("c2", null, null));
        }
    }
}
