package com.wellerix.cem.efm.security.crypto;

import java.nio.charset.StandardCharsets;
import java.security.KeyException;

import org.apache.nifi.registry.security.crypto.CryptoKeyProvider;
import org.apache.nifi.registry.security.crypto.MissingCryptoKeyException;
import org.bouncycastle.crypto.generators.SCrypt;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Provider for crypto key (used for both reading and writing) from an external password (managed external to application)
 */
@Component
public class ExternalPasswordCryptoKeyProvider implements CryptoKeyProvider {

    /**
     * Password minimum character length
     */
    private static final int MIN_PASSWORD_LENGTH = 12;

    // Values required for scrypt
    private static final int SCRYPT_N = (int) Math.pow(2, 16);
    /**
     * With N = 2^16 and r = 8, each derivation needs about 128 * r * N = 64 MiB of memory and runs
     * once per startup.
     */
    private static final int SCRYPT_R = 8;
    private static final int SCRYPT_P = 1;

    /**
     * Hex of the derived key: 32 hex characters for a 128-bit key, 64 for a 256-bit key. It is set
     * only in the constructor, which throws rather than leave it unset.
     */
    private final String cryptoKey;

    @Autowired
    public ExternalPasswordCryptoKeyProvider(@Value("${efm.encryption.password:#{null}}")String password) throws KeyException {
        // The null default in the placeholder makes an absent property land here, so startup fails
        // with this exception instead of a placeholder resolution error.
        if (password == null) {
            throw new MissingOrInvalidExternalPasswordException("Missing required encryption configuration value: efm.encryption.password. " +
                    "Cannot create master encryption key necessary for secure storage of sensitive data. A password must provided and " +
                    "must be at least "+MIN_PASSWORD_LENGTH+" characters long");
        }
        // Surrounding whitespace does not count toward the minimum length and is not part of the
        // key material, so " secret " and "secret" derive the same key.
        final String trimmedPassword = password.trim();
        if (trimmedPassword.length() < MIN_PASSWORD_LENGTH) {
            throw new MissingOrInvalidExternalPasswordException("Invalid encryption configuration value: efm.encryption.password. " +
                    "Reason: too short. Cannot create master encryption key necessary for secure storage of sensitive data. " +
                    "A password must provided and must be at least " + MIN_PASSWORD_LENGTH + " characters long" );
        }

        // The salt is fixed, so the same password always yields the same key across restarts,
        // which keeps earlier encrypted values readable.
        this.cryptoKey = deriveKeyFromPassword(trimmedPassword);
    }

    /**
     * Returns the non-empty crypto key.
     *
     * @return the encryption key
     * @throws MissingCryptoKeyException if no valid crypto key is available
     */
    @Override
    public String getKey() throws MissingCryptoKeyException {
        // The constructor always sets the key or throws, so this guard and isEmpty only matter for
        // a provider built some other way.
        if (cryptoKey == null) {
            throw new MissingCryptoKeyException("This application was not initialized with an encryption key");
        }
        return cryptoKey;
    }

    /**
     * Returns {@code true} if no valid key material is available.
     *
     * @return true if no key material is loaded
     */
    public boolean isEmpty() {
        return (cryptoKey == null);
    }

    /**
     * Create a key from the password using scrypt
     * @return a valid key for this application to use
     * @throws KeyException if the key cannot be derived from the password
     */
    private static String deriveKeyFromPassword(String password) throws KeyException {
        // Create a salt for use in key derivation
        final byte[] salt = generateScryptSaltForKeyDerivation();

        // Key size depends on the JVM crypto policy. Changing the policy between runs changes the
        // derived key, even when the password stays the same.
        final int keyLengthInBits = getMaxKeyLength();
        final int keyLengthInBytes = keyLengthInBits / 8;

        // Password bytes are UTF-8, so non-ASCII passwords derive the same key on any platform
        // default charset.
        final byte[] derivedKeyBytes = SCrypt.generate(password.getBytes(StandardCharsets.UTF_8), salt, SCRYPT_N, SCRYPT_R, SCRYPT_P, keyLengthInBytes);
        return Hex.toHexString(derivedKeyBytes);
    }

    // Static salt
    private static byte[] generateScryptSaltForKeyDerivation() {
        return "EFM_SCRYPT_SALT".getBytes(StandardCharsets.UTF_8);
    }

    private static int getMaxKeyLength() {
        // When the restriction cannot be determined, the smaller 128-bit key is assumed.
        final boolean cryptoIsRestricted = CryptoUtils.isCryptoRestricted().orElse(true);

        // If JCE is unrestricted, use 256 bits; otherwise, limit to 128
        return cryptoIsRestricted ? 128 : 256;
    }
}
