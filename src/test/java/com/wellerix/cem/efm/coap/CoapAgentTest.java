/*
 * Drives the running CoAP server with a Californium client, posting hand-built binary payloads to
 * the heartbeat and acknowledge resources. It then reads the outcome back through the agent,
 * device, metrics, operation and extension services. payload writes a version short, a type byte,
 * UTF strings and byte-counted metrics lists; heartbeat and ack wrap it, and ack appends a state
 * byte. The tests cover registration, ready operations returned in heartbeat responses,
 * acknowledgements moving operations and bulk operations, bad-request reasons, and manifest
 * announcements on a message channel. A random id suffix keeps each test's agents and classes
 * apart in the shared context.
 */
package com.wellerix.cem.efm.coap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.wellerix.cem.efm.EfmIntegrationTest;
import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.metrics.AgentMetricsRegistry;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.model.BulkOperation;
import com.wellerix.cem.efm.model.BulkOperationState;
import com.wellerix.cem.efm.model.C2OperationState.State;
import com.wellerix.cem.efm.model.Operation;
import com.wellerix.cem.efm.model.OperationState;
import com.wellerix.cem.efm.model.OperationType;
import com.wellerix.cem.efm.service.agent.AgentService;
import com.wellerix.cem.efm.service.device.DeviceService;
import com.wellerix.cem.efm.service.extension.FDExtensionManagers;
import com.wellerix.cem.efm.service.operation.OperationService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.SubscribableChannel;

/**
 * Agents' heartbeats and acknowledgements through the running CoAP server.
 */
class CoapAgentTest extends EfmIntegrationTest {

    @Autowired
    private CoapServer coapServer;
    @Autowired
    private AgentService agentService;
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private AgentMetricsRegistry agentMetricsRegistry;
    @Autowired
    private OperationService operationService;
    @Autowired
    private FDExtensionManagers extensionManagers;
    @Autowired
    private SubscribableChannel agentManifestMappingEvents;

    /**
     * Suffix for every agent, class and device name in a test, so data left by other tests cannot
     * match.
     */
    private final String id = UUID.randomUUID().toString();
    /**
     * Built with the standard network config without reading a file, reused by every post in a
     * test, and destroyed after each test.
     */
    private final CoapEndpoint endpoint = new CoapEndpoint.Builder().setNetworkConfig(NetworkConfig.createStandardWithoutFile()).build();

    @AfterEach
    void destroyEndpoint() {
        endpoint.destroy();
    }

    private CoapResponse post(String resource, byte[] payload) throws Exception {
        final int port = coapServer.getEndpoints().get(0).getAddress().getPort();
        final CoapClient client = new CoapClient("coap://127.0.0.1:" + port + "/" + resource).setEndpoint(endpoint);
        try {
            return client.post(payload, MediaTypeRegistry.APPLICATION_OCTET_STREAM);
        } finally {
            // Runs even when the post fails; the shared endpoint is destroyed separately in
            // destroyEndpoint.
            client.shutdown();
        }
    }

    /**
     * Header (version 1, operation type), the strings, then metrics lists as {id, size, sizeMax, dataSize,
     * dataSizeMax} per entry, an empty array ending a list.
     */
    private static byte[] payload(int type, String[] strings, Object... metrics) throws IOException {
        // Each metrics argument must be an Object[] of entries built by metrics(). Its count goes
        // out as a single byte, so more than 255 entries would wrap.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // Two big-endian bytes, 00 01, for version 1.
        out.writeShort(1);
        out.writeByte(type);
        for (String s : strings) {
            // writeUTF writes a two-byte length and then modified UTF-8, so an empty string is
            // just 00 00.
            out.writeUTF(s);
        }
        for (Object list : metrics) {
            final Object[] entries = (Object[]) list;
            out.writeByte(entries.length);
            for (Object entry : entries) {
                // The id is written before the four longs, even though the values are pulled out
                // first.
                final long[] values = (long[]) ((Object[]) entry)[1];
                out.writeUTF((String) ((Object[]) entry)[0]);
                for (long value : values) {
                    out.writeLong(value);
                }
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] heartbeat(String agent, String agentClass, String manifest) throws IOException {
        // Strings in order: agent id, class, manifest id, device id, flow id. Both metrics lists
        // are empty, so each one is a single 0 count byte.
        return payload(1, new String[]{agent, agentClass, manifest, "", ""}, new Object[0], new Object[0]);
    }

    private static byte[] ack(String operationId, int state) throws IOException {
        // For id "op" and state 4, the bytes are 00 01 00 00 02 'o' 'p' 04: version, type 0, the
        // UTF id, then the appended state.
        final byte[] body = payload(0, new String[]{operationId});
        final byte[] withState = Arrays.copyOf(body, body.length + 1);
        withState[body.length] = (byte) state;
        return withState;
    }

    private static Object[] metrics(String metricsId, long size, long sizeMax, long dataSize, long dataSizeMax) {
        // Entry shape read back by payload: the id, then size, sizeMax, dataSize and dataSizeMax.
        return new Object[]{metricsId, new long[]{size, sizeMax, dataSize, dataSizeMax}};
    }

    /**
     * Creates a READY update of "configuration" whose location argument embeds the agent id. The
     * returned operation, which carries the id, is used rather than the input.
     */
    private Operation readyOperation(String agent, String bulkOperationId) {
        final Operation operation = new Operation();
        operation.setOperation(OperationType.UPDATE);
        operation.setOperand("configuration");
        operation.setArgs(Collections.singletonMap("location", "flows/f/content?aid=" + agent));
        operation.setState(OperationState.READY);
        operation.setTargetAgentId(agent);
        operation.setBulkOperationId(bulkOperationId);
        return operationService.createOperation(operation);
    }

    /**
     * Creates a NEW bulk operation; operations join it through their bulk operation id.
     */
    private BulkOperation bulkOperation(String agentClass) {
        final BulkOperation bulkOperation = new BulkOperation();
        bulkOperation.setAgentClass(agentClass);
        bulkOperation.setState(BulkOperationState.NEW);
        return operationService.createBulkOperation(bulkOperation);
    }

    @Test
    void heartbeatsRegisterAgentsDevicesClassesManifestsAndMetrics() throws Exception {
        final String agentClass = "class-" + id;
        // Both agents share class, manifest and flow, but each has its own device id.
        for (String agent : Arrays.asList("a1-" + id, "a2-" + id)) {
            final CoapResponse response = post("heartbeat", payload(1,
                    new String[]{agent, agentClass, "manifest-" + id, "device-" + agent, "flow-" + id},
                    new Object[]{metrics("flowfile", 1, 10, 100, 1000), metrics("provenance", 2, 20, 200, 2000)},
                    new Object[]{metrics("connection", 3, 30, 300, 3000)}));
            assertThat(response.getCode()).isEqualTo(ResponseCode.CHANGED);
            // An empty payload with CHANGED means there are no operations to hand out.
            assertThat(response.advanced().getPayloadSize()).isZero();
        }
        // An empty class string leaves the agent under a null class, as the
        // getAgentIdsByClass(null) check shows.
        assertThat(post("heartbeat", heartbeat("classless-" + id, "", "other-manifest-" + id)).getCode()).isEqualTo(ResponseCode.CHANGED);

        final Agent agent = agentService.getAgent("a1-" + id).get();
        assertThat(agent.getAgentClass()).isEqualTo(agentClass);
        assertThat(agent.getAgentManifestId()).isEqualTo("manifest-" + id);
        assertThat(agent.getFlowId()).isEqualTo("flow-" + id);
        assertThat(agent.getState()).isEqualTo(AgentState.ONLINE);
        // After a single heartbeat, first and last seen are equal, and the device's last seen
        // matches the agent's.
        assertThat(agent.getFirstSeen()).isPositive().isEqualTo(agent.getLastSeen());
        assertThat(deviceService.getDevice("device-a1-" + id).get().getLastSeen()).isEqualTo(agent.getLastSeen());
        assertThat(agentService.getAgentIdsByClass(agentClass)).containsExactlyInAnyOrder("a1-" + id, "a2-" + id);
        assertThat(agentService.getAgentIdsByClass(null)).contains("classless-" + id);
        assertThat(agentService.getAgentClass(agentClass).get().getAgentManifests()).containsExactly("manifest-" + id);
        assertThat(agentService.getAgentManifest("other-manifest-" + id)).isPresent();

        final AgentMetrics metrics = agentMetricsRegistry.getAgentMetrics("a2-" + id);
        assertThat(metrics.getLastSeenTimestamp()).isPositive();
        assertThat(metrics.getFlowId()).isEqualTo("flow-" + id);
        // The first metrics list holds repository metrics and the second holds connection metrics.
        assertThat(metrics.getRepositoryMetrics()).extracting("id", "size", "sizeMax", "dataSize", "dataSizeMax")
                .containsExactly(tuple("flowfile", 1L, 10L, 100L, 1000L), tuple("provenance", 2L, 20L, 200L, 2000L));
        assertThat(metrics.getConnectionMetrics()).extracting("id", "size", "dataSizeMax").containsExactly(tuple("connection", 3L, 3000L));

        // the class gained a manifest: its extension manager gets loaded from the event
        for (int i = 0; i < 100 && !extensionManagers.getExtensionManager(agentClass).isPresent(); i++) {
            Thread.sleep(50);
        }
        assertThat(extensionManagers.getExtensionManager(agentClass)).isPresent();
    }

    @Test
    void heartbeatAnswersReadyOperationsOnceAndDeploysThem() throws Exception {
        final String agent = "agent-" + id;
        // Before any operation exists, the heartbeat response is empty.
        assertThat(post("heartbeat", heartbeat(agent, "class-" + id, "manifest")).advanced().getPayloadSize()).isZero();
        final BulkOperation bulkOperation = bulkOperation("class-" + id);
        final Operation operation = readyOperation(agent, bulkOperation.getId());
        // This operation targets another agent and must not appear in this agent's response.
        readyOperation("other-" + id, null);

        // Empty class and manifest are accepted because the agent is already known.
        final CoapResponse response = post("heartbeat", heartbeat(agent, "", ""));
        assertThat(response.getCode()).isEqualTo(ResponseCode.CHANGED);
        // The response reads as: version short 1, operation count 1, type byte as UPDATE's
        // ordinal, id and operand, argument count 1, then key and value. available() being zero
        // means nothing trails.
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(response.getPayload()));
        assertThat(in.readUnsignedShort()).isEqualTo(1);
        assertThat(in.readUnsignedByte()).isEqualTo(1);
        assertThat(in.readUnsignedByte()).isEqualTo(OperationType.UPDATE.ordinal());
        assertThat(Arrays.asList(in.readUTF(), in.readUTF())).containsExactly(operation.getId(), "configuration");
        assertThat(in.readUnsignedByte()).isEqualTo(1);
        assertThat(Arrays.asList(in.readUTF(), in.readUTF())).containsExactly("location", "flows/f/content?aid=" + agent);
        assertThat(in.available()).isZero();

        // Answering the heartbeat moved the operation to DEPLOYED and its bulk operation from NEW
        // to IN_PROGRESS, and a deployed operation is not sent again.
        assertThat(operationService.getOperation(operation.getId()).get().getState()).isEqualTo(OperationState.DEPLOYED);
        assertThat(operationService.getBulkOperation(bulkOperation.getId()).get().getState()).isEqualTo(BulkOperationState.IN_PROGRESS);
        assertThat(post("heartbeat", heartbeat(agent, "", "")).advanced().getPayloadSize()).isZero();
    }

    @Test
    void acknowledgementCompletesTheOperationOrIsNotFound() throws Exception {
        final Operation operation = readyOperation("agent-" + id, null);

        // The state byte is the C2OperationState.State ordinal. The operation was never deployed,
        // yet FULLY_APPLIED still takes it from READY to DONE.
        assertThat(post("acknowledge", ack(operation.getId(), State.FULLY_APPLIED.ordinal())).getCode()).isEqualTo(ResponseCode.CHANGED);
        assertThat(operationService.getOperation(operation.getId()).get().getState()).isEqualTo(OperationState.DONE);

        final CoapResponse unknown = post("acknowledge", ack("unknown-" + id, State.FULLY_APPLIED.ordinal()));
        assertThat(unknown.getCode()).isEqualTo(ResponseCode.NOT_FOUND);
        assertThat(unknown.getResponseText()).isEqualTo("Unknown operation unknown-" + id);
    }

    @Test
    void undecodablePayloadsAreBadRequestsWithTheReason() throws Exception {
        final byte[] heartbeat = heartbeat("agent-" + id, "", "manifest");
        // The cases are: a valid heartbeat cut to ten bytes, inside the agent id; an empty
        // payload; type byte 7 after the version; an acknowledgement sent to heartbeat; an empty
        // agent id; a heartbeat sent to acknowledge; and state byte 4.
        final List<Object[]> cases = Arrays.asList(
                new Object[]{"heartbeat", Arrays.copyOf(heartbeat, 10), "Payload is truncated"},
                new Object[]{"heartbeat", new byte[0], "Payload is truncated"},
                new Object[]{"heartbeat", new byte[]{0, 1, 7}, "Unknown operation type 7"},
                new Object[]{"heartbeat", ack("op", 0), "Expected a Heartbeat."},
                new Object[]{"heartbeat", heartbeat("", "", "manifest"), "The agent id is required."},
                new Object[]{"acknowledge", heartbeat, "Expected an Acknowledgement."},
                new Object[]{"acknowledge", ack("op", 4), "Unknown operation state 4"});
        for (Object[] c : cases) {
            final CoapResponse response = post((String) c[0], (byte[]) c[1]);
            assertThat(response.getCode()).isEqualTo(ResponseCode.BAD_REQUEST);
            assertThat(response.getResponseText()).isEqualTo(c[2]);
        }
        // None of the rejected heartbeats registered the agent, not even the truncated one that
        // carries part of its id.
        assertThat(agentService.agentExists("agent-" + id)).isFalse();
    }

    @Test
    void unknownAgentsRegisterWithAManifestIdAndClassesAnnounceNewManifests() throws Exception {
        final String agent = "agent-" + id;
        final String agentClass = "class-" + id;
        final List<String> announced = new CopyOnWriteArrayList<>();
        // For this test's class only, records the class's manifest ids sorted and comma-joined,
        // such as "m1,m2". The list copes with the handler running on another thread.
        final MessageHandler handler = message -> {
            final AgentClass payload = (AgentClass) message.getPayload();
            if (payload.getName().equals(agentClass)) {
                announced.add(String.join(",", new java.util.TreeSet<>(payload.getAgentManifests())));
            }
        };
        agentManifestMappingEvents.subscribe(handler);
        try {
            // An unknown agent with no manifest id is answered with "register" and is not created.
            final CoapResponse register = post("heartbeat", heartbeat(agent, agentClass, ""));
            assertThat(register.getCode()).isEqualTo(ResponseCode.BAD_REQUEST);
            assertThat(register.getResponseText()).isEqualTo("register");
            assertThat(agentService.agentExists(agent)).isFalse();

            assertThat(post("heartbeat", heartbeat(agent, agentClass, "m1")).getCode()).isEqualTo(ResponseCode.CHANGED);
            // known now: no manifest id needed, and the one it had is kept; the same id again is no news
            assertThat(post("heartbeat", heartbeat(agent, agentClass, "")).getCode()).isEqualTo(ResponseCode.CHANGED);
            assertThat(agentService.getAgent(agent).get().getAgentManifestId()).isEqualTo("m1");
            assertThat(post("heartbeat", heartbeat(agent, agentClass, "m1")).getCode()).isEqualTo(ResponseCode.CHANGED);
            // A new id, m2, joins the class's set and brings the second announcement.
            assertThat(post("heartbeat", heartbeat(agent, agentClass, "m2")).getCode()).isEqualTo(ResponseCode.CHANGED);

            for (int i = 0; i < 100 && announced.size() < 2; i++) {
                Thread.sleep(50);
            }
            // The extra 200 ms lets any unexpected third announcement, such as one for the
            // repeated m1, arrive before containsExactly runs.
            Thread.sleep(200);
            assertThat(announced).containsExactly("m1", "m1,m2");
        } finally {
            // Unsubscribing in finally keeps the handler from receiving events from later tests.
            agentManifestMappingEvents.unsubscribe(handler);
        }
    }

    @Test
    void acknowledgementsMoveOperationsAndTheirBulkOperation() {
        // Drives the operation service directly, without CoAP.
        final String agentClass = "class-" + id;
        final BulkOperation failing = bulkOperation(agentClass);
        final Operation done = readyOperation("a1-" + id, failing.getId());
        final Operation failed = readyOperation("a2-" + id, failing.getId());
        // The total counts the operations created with this bulk id.
        assertThat(operationService.getBulkOperation(failing.getId()).get().getProgress().getTotal()).isEqualTo(2);
        // Both operations are deployed before either is acknowledged.
        operationService.deployOperations("a1-" + id);
        operationService.deployOperations("a2-" + id);

        operationService.acknowledgeOperation(done.getId(), State.FULLY_APPLIED);
        // One success out of two leaves the bulk operation IN_PROGRESS.
        assertThat(operationService.getBulkOperation(failing.getId()).get().getState()).isEqualTo(BulkOperationState.IN_PROGRESS);
        // PARTIALLY_APPLIED counts as a failure.
        assertThat(operationService.acknowledgeOperation(failed.getId(), State.PARTIALLY_APPLIED).getState()).isEqualTo(OperationState.FAILED);
        // a second acknowledgement of a finished operation changes nothing
        operationService.acknowledgeOperation(failed.getId(), State.FULLY_APPLIED);
        BulkOperation bulk = operationService.getBulkOperation(failing.getId()).get();
        // One success and one failure end the bulk operation FAILED, with total, successful and
        // failed at 2, 1 and 1.
        assertThat(bulk.getState()).isEqualTo(BulkOperationState.FAILED);
        assertThat(Arrays.asList(bulk.getProgress().getTotal(), bulk.getProgress().getSuccessful(), bulk.getProgress().getFailed()))
                .containsExactly(2L, 1L, 1L);
        assertThat(operationService.getOperation(failed.getId()).get().getState()).isEqualTo(OperationState.FAILED);

        final BulkOperation succeeding = bulkOperation(agentClass);
        // A bulk operation with a single fully applied operation ends DONE.
        operationService.acknowledgeOperation(readyOperation("a1-" + id, succeeding.getId()).getId(), State.FULLY_APPLIED);
        // The latest bulk operation for the class is the newer one; a class with none gives an
        // empty Optional.
        bulk = operationService.getLatestBulkOperationByAgentClass(agentClass).get();
        assertThat(bulk.getId()).isEqualTo(succeeding.getId());
        assertThat(bulk.getState()).isEqualTo(BulkOperationState.DONE);
        assertThat(operationService.getLatestBulkOperationByAgentClass("other-" + id)).isEmpty();
    }
}
