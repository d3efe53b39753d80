package com.wellerix.cem.efm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Denotes a configuration that will be processed only if efm is configured for Knox user identification
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConditionalOnProperty("efm.security.user.knox.enabled")
public @interface ConditionalOnKnox {
}
