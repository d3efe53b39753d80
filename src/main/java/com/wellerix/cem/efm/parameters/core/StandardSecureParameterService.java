/*
 * Wraps another ParameterService and encrypts sensitive parameter values on the way in; on the way
 * out it decrypts them only when asked, using the SensitivePropertyProvider's protect and
 * unprotect. Writes change the caller's context in place before delegating. Reads without the
 * decrypt flag return the stored ciphertext, and delete and duplicate pass straight through. Only
 * parameters whose sensitive flag is Boolean.TRUE and whose value is non-empty are transformed.
 */
package com.wellerix.cem.efm.parameters.core;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;
import com.wellerix.cem.efm.parameters.ParameterContext;
import com.wellerix.cem.efm.parameters.ParameterService;
import com.wellerix.cem.efm.parameters.SecureParameterService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.nifi.registry.properties.SensitivePropertyProvider;

public class StandardSecureParameterService implements SecureParameterService {

    private final ParameterService parameterService;
    private final SensitivePropertyProvider sensitivePropertyProvider;

    public StandardSecureParameterService(final ParameterService parameterService, final SensitivePropertyProvider sensitivePropertyProvider) {
        this.parameterService = parameterService;
        this.sensitivePropertyProvider = sensitivePropertyProvider;
    }


    @Override
    public ListContainer<ParameterContext> getParameterContexts(final QueryParameters queryParameters) {
        // Defaults to no decryption, so sensitive values come back as the stored ciphertext.
        return getParameterContexts(queryParameters, false);
    }


    @Override
    public ListContainer<ParameterContext> getParameterContexts(final QueryParameters queryParameters, final boolean decrypt) {
        final ListContainer<ParameterContext> contexts = parameterService.getParameterContexts(queryParameters);

        if (decrypt && contexts != null && contexts.getElements() != null) {
            // Decrypts each returned context in place; a null container or a null element list is
            // returned as it is.
            contexts.getElements().forEach(this::decryptParameters);
        }

        return contexts;
    }

    @Override
    public Optional<ParameterContext> getParameterContext(final String contextId) {
        return getParameterContext(contextId, false);
    }


    @Override
    public Optional<ParameterContext> getParameterContext(final String contextId, final boolean decrypt) {
        final Optional<ParameterContext> parameterContext = parameterService.getParameterContext(contextId);

        // An absent context stays an empty Optional; decryption touches only a present one.
        if (decrypt && parameterContext.isPresent()) {
            decryptParameters(parameterContext.get());
        }

        return parameterContext;
    }


    @Override
    public ParameterContext createParameterContext(final ParameterContext context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        // Changes the caller's object: after this call its sensitive values hold ciphertext, even
        // if the create below fails.
        encryptParameters(context);
        return parameterService.createParameterContext(context);
    }

    @Override
    public ParameterContext updateParameterContext(final ParameterContext context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        // On update an existing parameter's sensitivity is kept from storage, so its new value is
        // encrypted according to the stored flag, whatever the incoming flag says.
        final Map<String, Boolean> storedSensitivity = new HashMap<>();
        // The stored context is read before encrypting. With DatabaseParameterService as the
        // delegate, a blank id already fails here with IllegalArgumentException. Example: stored
        // "key" is sensitive, and "key" arrives with value "x" and sensitive false; its flag
        // becomes true, so "x" is encrypted.
        parameterService.getParameterContext(context.getId()).ifPresent(stored -> stored.getParameters()
                .forEach(parameter -> storedSensitivity.put(parameter.getName(), parameter.isSensitive())));
        if (context.getParameters() != null) {
            // Only parameters that carry a value and already exist in storage take the stored
            // flag. New parameters keep their incoming flag, and parameters without a value have
            // nothing to encrypt.
            context.getParameters().stream()
                    .filter(parameter -> parameter.getValue() != null && storedSensitivity.containsKey(parameter.getName()))
                    .forEach(parameter -> parameter.setSensitive(storedSensitivity.get(parameter.getName())));
        }
        encryptParameters(context);
        return parameterService.updateParameterContext(context);
    }

    @Override
    public ParameterContext deleteParameterContext(final String contextId) {
        return parameterService.deleteParameterContext(contextId);
    }

    @Override
    public ParameterContext duplicateParameterContext(final String contextId) {
        // Nothing is decrypted or re-encrypted here; the delegate copies the values as they are
        // stored.
        return parameterService.duplicateParameterContext(contextId);
    }


    private void encryptParameters(final ParameterContext context) {
        if (context.getParameters() != null) {
            context.getParameters().forEach(parameter -> {
                if (Boolean.TRUE.equals(parameter.isSensitive())) {
                    final String plainTextValue = parameter.getValue();
                    // Null or empty values are left as they are, so an empty value on a sensitive
                    // parameter is passed on as plain empty text.
                    if (plainTextValue != null && !plainTextValue.isEmpty()) {
                        parameter.setValue(sensitivePropertyProvider.protect(plainTextValue));
                    }
                }
            });
        }
    }

    private void decryptParameters(final ParameterContext context) {
        if (context.getParameters() != null) {
            context.getParameters().forEach(parameter -> {
                if (Boolean.TRUE.equals(parameter.isSensitive())) {
                    final String cipherTextValue = parameter.getValue();
                    // Mirrors encryptParameters: only non-empty values flagged TRUE go through
                    // unprotect, so values skipped on the way in are also skipped on the way out.
                    if (cipherTextValue != null && !cipherTextValue.isEmpty()) {
                        parameter.setValue(sensitivePropertyProvider.unprotect(cipherTextValue));
                    }
                }
            });
        }
    }
}
