/*
 * Serves the CoAP resource named heartbeat: each request becomes a HeartbeatPayload that the CoAP
 * service handles. handlePOST is overridden so that an AgentInfoException thrown anywhere in the
 * inherited POST handling becomes a BAD_REQUEST reply with the body register, instead of
 * propagating.
 */
package com.wellerix.cem.efm.coap.resources;

import com.wellerix.cem.efm.coap.payload.CoapResponse;
import com.wellerix.cem.efm.coap.payload.HeartbeatPayload;
import com.wellerix.cem.efm.coap.service.CoapService;
import com.wellerix.cem.efm.service.agent.AgentInfoException;
import com.wellerix.cem.efm.service.c2protocol.C2ProtocolService;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.server.resources.CoapExchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartbeatResource extends PostResource<HeartbeatPayload>  {
    private static final Logger LOGGER = LoggerFactory.getLogger(HeartbeatResource.class);
    private static final String RESOURCE_NAME = "heartbeat";

    public HeartbeatResource(C2ProtocolService service, CoapService servicer) {
        super(RESOURCE_NAME, service, servicer);
    }

    @Override
    protected Optional<CoapResponse> createResponse(CoapExchange packet) throws IOException, ProtocolException {
        LOGGER.trace("Entering Servicer");
        return coapServicer.servicePayload(new HeartbeatPayload(packet));
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        try {
            // AgentInfoException must be unchecked, because this method declares no exceptions.
            // Any other exception thrown by the inherited handling passes through without being
            // caught.
            super.handlePOST(exchange);
        } catch (AgentInfoException aie) {
            LOGGER.error("Agent needs to register", aie);
            // The fixed body register is the only detail the agent receives, and the exception
            // itself is only logged.
            exchange.respond(CoAP.ResponseCode.BAD_REQUEST, "register");
        }
    }
}
