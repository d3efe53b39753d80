package com.wellerix.cem.efm.coap.service;

import com.wellerix.cem.efm.coap.payload.AcknowledgementPayload;
import com.wellerix.cem.efm.coap.payload.CoapResponse;
import com.wellerix.cem.efm.coap.payload.HeartbeatPayload;
import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.IOException;
import java.util.Optional;

/**
 * Serves decoded CoAP payloads; an empty result means an answer without a body.
 */
public interface CoapService {

    /**
     * The response holds the operations now due for the agent, if there are any.
     */
    Optional<CoapResponse> servicePayload(HeartbeatPayload payload) throws IOException, ProtocolException;

    /**
     * Overloads are chosen by the static type of the argument at compile time.
     */
    Optional<CoapResponse> servicePayload(AcknowledgementPayload payload) throws IOException, ProtocolException;
}
