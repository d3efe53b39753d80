package com.wellerix.cem.efm.security.crypto;

import org.apache.nifi.registry.properties.AESSensitivePropertyProviderFactory;
import org.apache.nifi.registry.properties.SensitivePropertyProvider;
import org.apache.nifi.registry.security.crypto.CryptoKeyProvider;
import org.apache.nifi.registry.security.crypto.MissingCryptoKeyException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class to hold the necessary SensitivePropertyProvider.
 */
@Configuration
public class SensitivePropertyProviderConfiguration {

    /**
     * Injected by type. ExternalPasswordCryptoKeyProvider is a component implementing this
     * interface, so it can supply the key.
     */
    private final CryptoKeyProvider cryptoKeyProvider;

    @Autowired
    public SensitivePropertyProviderConfiguration(CryptoKeyProvider cryptoKeyProvider) {
        this.cryptoKeyProvider = cryptoKeyProvider;
    }

    /**
     * Creates an AES sensitive property provider using the key from the crypto key provider.
     *
     * @return a SensitivePropertyProvider
     * @throws MissingCryptoKeyException if the key encryption key cannot be provided
     */
    @Bean
    public SensitivePropertyProvider sensitivePropertyProvider() throws MissingCryptoKeyException {

        // The key is read once when the bean is created. A missing key throws here and fails
        // context startup rather than failing later when a property is decrypted.
        return new AESSensitivePropertyProviderFactory(cryptoKeyProvider.getKey()).getProvider();
    }
}
