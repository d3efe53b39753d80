package com.wellerix.cem.efm.properties;

import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Server properties bound under the "efm.server" prefix.
 * 
 */
@Primary
@Component
@ConfigurationProperties(prefix = "efm.server", ignoreUnknownFields = false)
public class C2ServerProperties extends ServerProperties {
}
