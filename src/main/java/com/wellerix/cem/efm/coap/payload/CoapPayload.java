/*
 * Base for CoAP payloads that stores the protocol version and operation type given at
 * construction. Subclasses turn the payload into a typed model object T through getRawPayload.
 */
package com.wellerix.cem.efm.coap.payload;

import com.wellerix.cem.efm.model.OperationType;
import com.wellerix.cem.efm.service.protocol.Payload;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CoapPayload<T> implements Payload {
    private static final Logger LOGGER = LoggerFactory.getLogger(CoapPayload.class);

    protected OperationType payloadType;
    protected int version;

    public CoapPayload(int version, OperationType type) {
        this.version = version;
        payloadType = type;
    }

    public abstract T getRawPayload()  throws IOException, ProtocolException;

    public OperationType getPayloadType() {
        return payloadType;
    }

    /**
     * Always null at this level; a subclass that carries an identifier has to override this.
     */
    public String getIdentifier() {
        return null;
    }

    public int getMajorVersion() {
        return version;
    }
}
