/*
 * Wires the parameter services. The database-backed service is built directly with new inside this
 * configuration, and only the encrypting wrapper around it is published as a bean. Callers that
 * inject the SecureParameterService defined here therefore reach the repository through the
 * encryption layer.
 */
package com.wellerix.cem.efm.parameters.core;

import com.wellerix.cem.efm.mapper.OptionalModelMapper;
import com.wellerix.cem.efm.parameters.SecureParameterService;

import javax.validation.Validator;

import org.apache.nifi.registry.properties.SensitivePropertyProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ParameterServiceConfiguration {

    private final DatabaseParameterService databaseParameterService;
    private final SensitivePropertyProvider sensitivePropertyProvider;

    @Autowired
    public ParameterServiceConfiguration(final SensitivePropertyProvider sensitivePropertyProvider,
                                         final ParameterContextRepository parameterContextRepository,
                                         final Validator validator,
                                         final OptionalModelMapper modelMapper) {
        this.sensitivePropertyProvider = sensitivePropertyProvider;
        this.databaseParameterService = new DatabaseParameterService(parameterContextRepository, validator, modelMapper);
    }

    @Bean
    SecureParameterService secureParameterService() {
        // Every call wraps the same DatabaseParameterService instance held by this configuration.
        return new StandardSecureParameterService(databaseParameterService, sensitivePropertyProvider);
    }

}
