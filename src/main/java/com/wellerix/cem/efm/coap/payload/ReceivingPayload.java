package com.wellerix.cem.efm.coap.payload;

import com.wellerix.cem.efm.model.OperationType;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.eclipse.californium.core.server.resources.CoapExchange;
import org.eclipse.californium.elements.util.Bytes;

/**
 * A payload received from an agent: big-endian, starting with the header (u16 version, u8 operation type
 * ordinal), which is read here; subclasses read the body from inputStream.
 */
public abstract class ReceivingPayload<T> extends CoapPayload<T> {

    /**
     * Once the constructor returns, the stream sits just past the header, and subclasses read the
     * body from there.
     */
    protected final DataInputStream inputStream;

    protected ReceivingPayload(CoapExchange packet) throws ProtocolException, IOException {
        // a request without payload has none (null), which reads as truncated
        this(new DataInputStream(new ByteArrayInputStream(packet.getRequestPayload() != null ? packet.getRequestPayload() : Bytes.EMPTY)));
    }

    private ReceivingPayload(DataInputStream inputStream) throws ProtocolException, IOException {
        // Arguments are evaluated left to right, so the version is read before the operation type,
        // as the header orders them.
        super(inputStream.readUnsignedShort(), readOperationType(inputStream));
        this.inputStream = inputStream;
    }

    private static OperationType readOperationType(DataInputStream inputStream) throws ProtocolException, IOException {
        // The byte is mapped by enum ordinal, so reordering or inserting OperationType constants
        // changes what each byte means to agents.
        final int ordinal = inputStream.readUnsignedByte();
        if (ordinal >= OperationType.values().length) {
            throw new ProtocolException("Unknown operation type " + ordinal);
        }
        return OperationType.values()[ordinal];
    }

    /**
     * Reads a string written by DataOutput.writeUTF.
     */
    protected String parseString() throws IOException {
        // The string is a u16 byte length followed by modified UTF-8. A body that ends early
        // throws EOFException.
        return inputStream.readUTF();
    }
}
