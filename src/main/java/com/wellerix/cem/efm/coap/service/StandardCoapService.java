/*
 * Passes decoded CoAP payloads to C2ProtocolService and, for heartbeats, encodes the returned
 * operations as a binary reply. A heartbeat with no operations, and every acknowledgement, give an
 * empty Optional, which PostResource answers as a 2.04 without a body.
 */
package com.wellerix.cem.efm.coap.service;

import com.wellerix.cem.efm.coap.payload.AcknowledgementPayload;
import com.wellerix.cem.efm.coap.payload.CoapResponse;
import com.wellerix.cem.efm.coap.payload.HeartbeatPayload;
import com.wellerix.cem.efm.model.Operation;
import com.wellerix.cem.efm.service.c2protocol.C2ProtocolService;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardCoapService implements CoapService {

    private final C2ProtocolService c2ProtocolService;

    @Autowired
    public StandardCoapService(C2ProtocolService c2ProtocolService) {
        this.c2ProtocolService = c2ProtocolService;
    }

    /**
     * Answers with u16 version, then a u8 count of operations, each {u8 operation type ordinal, id, operand,
     * u8 count of {key, value} arguments}.
     */
    @Override
    public Optional<CoapResponse> servicePayload(HeartbeatPayload payload) throws IOException, ProtocolException {
        final List<Operation> operations = c2ProtocolService.heartbeat(payload.getRawPayload(), payload.getAgentMetrics());
        // No operations means no body at all, rather than a body whose count is zero.
        if (operations.isEmpty()) {
            return Optional.empty();
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // The reply header echoes the version that the heartbeat carried.
        out.writeShort(payload.getMajorVersion());
        // writeByte keeps only the low 8 bits, so the operation count and each argument count must
        // lie between 0 and 255.
        out.writeByte(operations.size());
        for (Operation operation : operations) {
            out.writeByte(operation.getOperation().ordinal());
            out.writeUTF(operation.getId());
            // A null operand is sent as an empty string and null args as a zero count, since the
            // wire format has no null marker.
            out.writeUTF(operation.getOperand() != null ? operation.getOperand() : "");
            final Map<String, String> args = operation.getArgs() != null ? operation.getArgs() : Collections.emptyMap();
            out.writeByte(args.size());
            for (Map.Entry<String, String> arg : args.entrySet()) {
                out.writeUTF(arg.getKey());
                out.writeUTF(arg.getValue());
            }
        }
        final byte[] packet = bytes.toByteArray();
        // CoapResponse is built as a lambda whose getCoapPacket always returns this finished byte
        // array.
        return Optional.of(() -> Optional.of(packet));
    }

    @Override
    public Optional<CoapResponse> servicePayload(AcknowledgementPayload payload) throws IOException, ProtocolException {
        // An acknowledgement has no reply data; once the service has recorded it, the agent gets
        // an empty 2.04.
        c2ProtocolService.acknowledge(payload.getRawPayload());
        return Optional.empty();
    }
}
