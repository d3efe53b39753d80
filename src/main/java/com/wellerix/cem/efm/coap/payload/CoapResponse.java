/*
 * Gives a reply's encoded CoAP packet bytes, or an empty Optional when there are none.
 */
package com.wellerix.cem.efm.coap.payload;

import com.wellerix.cem.efm.service.protocol.ProtocolException;

import java.io.IOException;
import java.util.Optional;

public interface CoapResponse {
    public Optional<byte[]> getCoapPacket() throws IOException, ProtocolException;
}
