/*
 * Turns a MissingOrInvalidExternalPasswordException raised at startup into a Spring Boot failure
 * analysis. The exception's message becomes the description, and a fixed text lists four ways to
 * supply the encryption password.
 */
package com.wellerix.cem.efm.security.crypto;

import org.springframework.boot.diagnostics.AbstractFailureAnalyzer;
import org.springframework.boot.diagnostics.FailureAnalysis;

/**
 * Failure analyzer to print a friendlier message when the application is started without a valid password.
 */
public class MissingOrInvalidExternalPasswordFailureAnalyzer extends AbstractFailureAnalyzer<MissingOrInvalidExternalPasswordException> {

    /**
     * AbstractFailureAnalyzer calls this only when the failure's cause chain holds an exception of
     * the generic type.
     */
    @Override
    protected FailureAnalysis analyze(final Throwable rootFailure, final MissingOrInvalidExternalPasswordException cause) {
        final StringBuilder description = new StringBuilder();

        description.append(cause.getMessage());

        // Adds a period only when the message lacks one, so it is never doubled; the provider's
        // messages end in "characters long" and gain one here.
        if (!cause.getMessage().endsWith(".")) {
            description.append(".");
        }
        // The cause is passed on so the analysis keeps the original exception.
        return new FailureAnalysis(
                description.toString(),
                "Update your application to provide a valid encryption password using one of the following:\n\n" +
                "    1. A command line argument when starting the application server, such as:\n" +
                "         --efm.encryption.password=setAnEncryptionPasswordHere\n\n" +
                "    2. A Java System Property that will be loaded via System.getProperties(), such as:\n" +
                "         -Defm.encryption.password=setAnEncryptionPasswordHere\n\n" +
                "    3. An OS Environment Variable, such as:\n" +
                "         export EFM_ENCRYPTION_PASSWORD=setAnEncryptionPasswordHere\n\n" +
                "    4. A property key value pair set in efm.properties (or efm.yaml), such as:\n" +
                "         efm.encryption.password=setAnEncryptionPasswordHere\n",
                cause);
    }

}
