/*
 * Serves the CoAP resource named acknowledge. createResponse parses the exchange into an
 * AcknowledgementPayload, passes it to the shared coapServicer and returns that servicer's
 * optional reply unchanged.
 */
package com.wellerix.cem.efm.coap.resources;

import com.wellerix.cem.efm.coap.payload.AcknowledgementPayload;
import com.wellerix.cem.efm.coap.payload.CoapResponse;
import com.wellerix.cem.efm.coap.service.CoapService;
import com.wellerix.cem.efm.service.c2protocol.C2ProtocolService;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.californium.core.server.resources.CoapExchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcknowledgementResource extends PostResource<AcknowledgementPayload> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AcknowledgementResource.class);
    private static final String RESOURCE_NAME = "acknowledge";

    public AcknowledgementResource(C2ProtocolService service, CoapService servicer) {
        super(RESOURCE_NAME, service, servicer);
    }

    @Override
    protected Optional<CoapResponse> createResponse(CoapExchange packet) throws IOException, ProtocolException {
        // The payload constructor does the parsing, so a request that is not an acknowledgement
        // throws ProtocolException here, before the servicer is reached.
        return coapServicer.servicePayload(new AcknowledgementPayload(packet));
    }
}
