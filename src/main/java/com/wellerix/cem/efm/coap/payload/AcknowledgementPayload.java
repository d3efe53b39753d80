/*
 * Decodes a CoAP acknowledgement request into an operation id and a state, and hands them out as a
 * C2OperationAck. The constructor does all the parsing through the superclass's input stream.
 * getRawPayload then only copies the two stored fields into a new object, so it can be called more
 * than once.
 */
package com.wellerix.cem.efm.coap.payload;

import com.wellerix.cem.efm.model.C2OperationAck;
import com.wellerix.cem.efm.model.C2OperationState;
import com.wellerix.cem.efm.model.OperationType;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.IOException;

import org.eclipse.californium.core.server.resources.CoapExchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcknowledgementPayload extends ReceivingPayload<C2OperationAck> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AcknowledgementPayload.class);
    String operationId;
    C2OperationState updateState;

    public AcknowledgementPayload(CoapExchange packet) throws ProtocolException, IOException {
        super(packet);

        // payloadType is set by the superclass constructor, and any type other than ACKNOWLEDGE is
        // rejected before the body is read.
        if (payloadType != OperationType.ACKNOWLEDGE) {
            throw new ProtocolException("Expected an Acknowledgement.");
        }

        // Read order matters: the operation id string comes before the single state byte, and that
        // byte is used as the ordinal of the state.
        operationId = parseString();
        int state = inputStream.readByte();
        updateState = new C2OperationState();
        updateState.setStateFromOrdinal(state);

        LOGGER.debug("Received acknowledgement to Operation ID {}, state is {}", operationId, updateState);
    }

    @Override
    public C2OperationAck getRawPayload() throws IOException, ProtocolException {
        C2OperationAck ack = new C2OperationAck();
        ack.setOperationId(operationId);
        ack.setOperationState(updateState);
        return ack;
    }
}
