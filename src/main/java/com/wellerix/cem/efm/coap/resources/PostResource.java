/*
 * Base for CoAP POST endpoints. handlePOST lets the subclass's createResponse decode and serve the
 * exchange, then turns the outcome into a CoAP answer. A response carrying a packet is sent as the
 * body of 2.04; otherwise an empty 2.04 goes out. A NoSuchElementException becomes 4.04, and
 * decoding failures are logged and answered 4.00.
 */
package com.wellerix.cem.efm.coap.resources;

import com.wellerix.cem.efm.coap.payload.CoapResponse;
import com.wellerix.cem.efm.coap.service.CoapService;
import com.wellerix.cem.efm.service.c2protocol.C2ProtocolService;
import com.wellerix.cem.efm.service.protocol.Payload;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.server.resources.CoapExchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A resource that agents POST payloads of type T to. The answer is 2.04 (with the response's packet, if
 * any), 4.00 with the reason for a payload that cannot be decoded and 4.04 for what it names that is
 * unknown; other exceptions are left to the subclass.
 */
public abstract class PostResource<T extends Payload> extends CoapResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostResource.class);

    protected final C2ProtocolService service;
    protected final CoapService coapServicer;

    public PostResource(String name, C2ProtocolService service, CoapService coapServicer) {
        super(name);
        this.service = service;
        this.coapServicer = coapServicer;
    }

    protected abstract Optional<CoapResponse> createResponse(CoapExchange packet) throws IOException, ProtocolException;

    @Override
    public void handlePOST(CoapExchange exchange) {
        try {
            final Optional<CoapResponse> response = createResponse(exchange);
            // Both the response and its packet are optional, so a present response with no packet
            // still answers 2.04 without a body.
            final Optional<byte[]> packet = response.isPresent() ? response.get().getCoapPacket() : Optional.empty();
            if (packet.isPresent()) {
                exchange.respond(CoAP.ResponseCode.CHANGED, packet.get());
            } else {
                exchange.respond(CoAP.ResponseCode.CHANGED);
            }
        } catch (NoSuchElementException e) {
            exchange.respond(CoAP.ResponseCode.NOT_FOUND, e.getMessage());
        } catch (ProtocolException | IOException | IllegalArgumentException e) {
            LOGGER.warn("Invalid payload posted to {}: {}", getName(), e.toString());
            // An EOFException from the DataInputStream readers on a short body is answered with a
            // fixed truncation message instead of its own message.
            exchange.respond(CoAP.ResponseCode.BAD_REQUEST, e instanceof EOFException ? "Payload is truncated" : e.getMessage());
        }
    }
}
