package com.wellerix.cem.efm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Denotes a configuration that will be processed only if NiFi registry is not configured
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConditionalOnProperty(name = "efm.nifi.registry.enabled", havingValue = "false", matchIfMissing=true)
public @interface ConditionalOnNiFiRegistryDisabled {
}
