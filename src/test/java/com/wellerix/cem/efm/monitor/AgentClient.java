/*
 * Encodes heartbeats and operation acknowledgements as binary DataOutputStream payloads, posts
 * them to the CoAP server under test, and decodes the operations that a heartbeat answer carries.
 * Each instance builds one CoapEndpoint that all its requests share. post opens a short-lived
 * CoapClient on that endpoint for each call and shuts it down afterwards. close destroys the
 * endpoint, so an instance is used inside try-with-resources and must not post after it is closed.
 */
package com.wellerix.cem.efm.monitor;

import com.wellerix.cem.efm.model.C2OperationState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.config.NetworkConfig;

/**
 * Agents' heartbeats and acknowledgements to the application's CoAP server, for the tests.
 */
class AgentClient implements AutoCloseable {
    /**
     * Built from the standard network settings rather than a properties file, so the tests need no
     * Californium config on disk.
     */
    private final CoapEndpoint endpoint = new CoapEndpoint.Builder().setNetworkConfig(NetworkConfig.createStandardWithoutFile()).build();
    private final int port;

    AgentClient(CoapServer server) {
        // Targets the port of the server's first endpoint on localhost; a server without endpoints
        // fails here with an index error.
        port = server.getEndpoints().get(0).getAddress().getPort();
    }

    private byte[] post(String resource, ByteArrayOutputStream payload) {
        final CoapClient client = new CoapClient("coap://localhost:" + port + "/" + resource).setEndpoint(endpoint);
        try {
            final CoapResponse response = client.post(payload.toByteArray(), MediaTypeRegistry.APPLICATION_OCTET_STREAM);
            // Only a CHANGED response counts as success; any other code raises with the code and
            // response text, and the catch below wraps that exception again, along with any
            // transport failure.
            if (response.getCode() != ResponseCode.CHANGED) {
                throw new IllegalStateException(response.getCode() + " " + response.getResponseText());
            }
            return response.getPayload();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and failure alike, releasing the per-call client while the shared
            // endpoint stays open.
            client.shutdown();
        }
    }

    /**
     * Metrics are "r:id:size:sizeMax:dataSize:dataSizeMax" (repository) or "c:..." (connection).
     * @return the answered operations, each {type, id, location}
     */
    List<String[]> heartbeat(String agent, String agentClass, String flowId, String... metrics) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // Header values 1 and then 1 here, where an acknowledgement sends 1 and then 0.
        out.writeShort(1);
        out.writeByte(1);
        // Five strings in fixed order: agent id, class, the literal manifest, a device id built as
        // device-<agent> (device-a1 for agent a1), and the flow id, which may be empty.
        for (String s : new String[]{agent, agentClass, "manifest", "device-" + agent, flowId}) {
            out.writeUTF(s);
        }
        // Repository metrics go first, then connection metrics; a metric is matched on its first
        // character only, so "r:flowfile:10:100:1000:10000" lands in the first group.
        for (String kind : new String[]{"r", "c"}) {
            final List<String[]> entries = new ArrayList<>();
            for (String m : metrics) {
                if (m.startsWith(kind)) {
                    entries.add(m.split(":"));
                }
            }
            // Each group gets a count byte even when it is zero, then each entry's id and four
            // longs from fields 2 to 5; writeByte keeps only the count's low eight bits, and a
            // metric with fewer than six fields or a non-number fails before anything is sent.
            out.writeByte(entries.size());
            for (String[] entry : entries) {
                out.writeUTF(entry[1]);
                for (int i = 2; i < 6; i++) {
                    out.writeLong(Long.parseLong(entry[i]));
                }
            }
        }
        final List<String[]> operations = new ArrayList<>();
        final byte[] answer = post("heartbeat", bytes);
        if (answer != null) {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(answer));
            // The answer's leading short is read and ignored.
            in.readUnsignedShort();
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                // The type byte becomes its decimal text, which the tests compare with an
                // OperationType ordinal written as a string.
                final String type = String.valueOf(in.readUnsignedByte());
                final String id = in.readUTF();
                // A second string per operation is read only to advance the stream.
                in.readUTF();
                String location = null;
                for (int args = in.readUnsignedByte(); args > 0; args--) {
                    final String key = in.readUTF();
                    final String value = in.readUTF();
                    // Only the location argument is kept, the last one if it repeats; an operation
                    // without one gets a null location.
                    location = key.equals("location") ? value : location;
                }
                operations.add(new String[]{type, id, location});
            }
        }
        // Empty when the server answered with no payload.
        return operations;
    }

    void acknowledge(String operationId, C2OperationState.State state) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeByte(0);
        out.writeUTF(operationId);
        // The state travels as its enum ordinal, so reordering C2OperationState.State changes what
        // the server receives.
        out.writeByte(state.ordinal());
        post("acknowledge", bytes);
    }

    @Override
    public void close() {
        endpoint.destroy();
    }
}
