package com.wellerix.cem.efm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Denotes a configuration that will be processed only if efm metrics are enabled
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConditionalOnProperty(value = "management.metrics.efm.enabled", matchIfMissing = true)
public @interface ConditionalOnMetricsEnabled {
}
