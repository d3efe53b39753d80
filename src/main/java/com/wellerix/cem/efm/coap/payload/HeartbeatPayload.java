/*
 * Decodes a heartbeat body into an Agent and its AgentMetrics, all inside the constructor. The
 * superclass reads the header and sets payloadType first. This class then reads, in wire order,
 * five optional strings and two metric lists. The read order must match the agent's encoding byte
 * for byte. A short body ends in an EOFException from the stream, and any failure is thrown from
 * construction, so no half-built payload reaches the caller.
 */
package com.wellerix.cem.efm.coap.payload;

import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.metrics.AgentRepoMetrics;
import com.wellerix.cem.efm.metrics.FlowConnectionMetrics;
import com.wellerix.cem.efm.metrics.MutableCapacityMetrics;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.OperationType;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.californium.core.server.resources.CoapExchange;

/**
 * A heartbeat: agent id (required), agent class, manifest id, device id and flow id (an empty string is
 * not given), then the repository metrics and the connection metrics, each as a u8 count of
 * {id, size, sizeMax, dataSize, dataSizeMax}.
 */
public class HeartbeatPayload extends ReceivingPayload<Agent> {

    private final Agent agent = new Agent();
    private final AgentMetrics agentMetrics = new AgentMetrics();

    public HeartbeatPayload(CoapExchange packet) throws ProtocolException, IOException {
        super(packet);
        // The superclass has already read the header, so a payload of another operation type is
        // rejected before any body bytes are read.
        if (payloadType != OperationType.HEARTBEAT) {
            throw new ProtocolException("Expected a Heartbeat.");
        }
        agent.setIdentifier(parseOptionalString());
        if (agent.getIdentifier() == null) {
            throw new ProtocolException("The agent id is required.");
        }
        agent.setAgentClass(parseOptionalString());
        agent.setAgentManifestId(parseOptionalString());
        agent.setDeviceId(parseOptionalString());
        agent.setFlowId(parseOptionalString());
        agentMetrics.setRepositoryMetrics(parseMetrics(AgentRepoMetrics::new));
        agentMetrics.setConnectionMetrics(parseMetrics(FlowConnectionMetrics::new));
    }

    /**
     * An empty string on the wire means "not given" and becomes null, because readUTF itself never
     * returns null.
     */
    private String parseOptionalString() throws IOException {
        final String value = parseString();
        return value.isEmpty() ? null : value;
    }

    /**
     * Reads a u8 count from 0 to 255, then that many records. The supplier picks the concrete
     * class, so repository and connection lists share this reader. For example, a count byte of 2
     * reads two records, each one string and four longs.
     */
    private <M extends MutableCapacityMetrics> List<M> parseMetrics(Supplier<M> supplier) throws IOException {
        final int count = inputStream.readUnsignedByte();
        final List<M> metricsList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final M metrics = supplier.get();
            metrics.setId(parseString());
            metrics.setSize(inputStream.readLong());
            metrics.setSizeMax(inputStream.readLong());
            metrics.setDataSize(inputStream.readLong());
            metrics.setDataSizeMax(inputStream.readLong());
            metricsList.add(metrics);
        }
        return metricsList;
    }

    /**
     * The agent as the heartbeat describes it, with null for what it does not give.
     */
    @Override
    public Agent getRawPayload() {
        return agent;
    }

    public AgentMetrics getAgentMetrics() {
        return agentMetrics;
    }

    @Override
    public String getIdentifier() {
        return agent.getIdentifier();
    }
}
