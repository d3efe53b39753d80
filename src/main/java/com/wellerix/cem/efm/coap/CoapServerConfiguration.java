package com.wellerix.cem.efm.coap;

import com.wellerix.cem.efm.coap.resources.AcknowledgementResource;
import com.wellerix.cem.efm.coap.resources.HeartbeatResource;
import com.wellerix.cem.efm.coap.service.CoapService;
import com.wellerix.cem.efm.service.c2protocol.C2ProtocolService;

import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The CoAP server that agents talk to, on efm.coap.server.port (0: a free port, which the server's endpoint
 * tells once started). Its network configuration is Californium's default, not read from or written to a file.
 */
@Configuration
public class CoapServerConfiguration {

    /**
     * Spring calls start when the context starts and destroy on shutdown. The port is bound only
     * while the context is running.
     */
    @Bean(initMethod = "start", destroyMethod = "destroy")
    public CoapServer coapServer(@Value("${efm.coap.server.port}") int port, C2ProtocolService c2ProtocolService,
                                 CoapService coapService) {
        final CoapServer coapServer = new CoapServer(NetworkConfig.createStandardWithoutFile(), port);
        // Both resources share the same protocol and CoAP services. They are registered before
        // start, so agents never reach a server without them.
        coapServer.add(new HeartbeatResource(c2ProtocolService, coapService),
                new AcknowledgementResource(c2ProtocolService, coapService));
        return coapServer;
    }
}
