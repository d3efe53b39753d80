package com.wellerix.cem.efm.security.crypto;

import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import javax.crypto.Cipher;

/**
 * Facts about the JVM's cryptography.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * Whether the JVM limits AES keys to fewer than 256 bits; empty when AES is not available.
     */
    public static Optional<Boolean> isCryptoRestricted() {
        try {
            // An unrestricted JVM reports Integer.MAX_VALUE here, so only a real limit below 256
            // counts as restricted.
            return Optional.of(Cipher.getMaxAllowedKeyLength("AES") < 256);
        } catch (NoSuchAlgorithmException e) {
            return Optional.empty();
        }
    }
}
