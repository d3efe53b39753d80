/*
 * Starts an external stunnel process from a StunnelConfig and checks whether it runs.
 * verifyStunnelCommandOnSystem runs the executable with "-version" and reports success only on a
 * zero exit within a timeout; it logs and returns false rather than throwing. launchStunnelProcess
 * forces foreground mode, writes the config file unless it is marked readonly, and starts stunnel
 * with the file path as its only argument. It can then feed a key passphrase on standard input
 * after a delay, and can wait and confirm the process is still alive. Launch failures surface as
 * the unchecked FailedToLaunchException, and a started process is forcibly destroyed on interrupt
 * or on a failed passphrase write.
 */
package com.wellerix.cem.efm.cluster.stunnel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class StunnelProcessLauncher {
    private static final Logger log = LoggerFactory.getLogger(StunnelProcessLauncher.class);

    /**
     * Milliseconds to wait before writing the passphrase when the config's stdInWriteDelay is
     * null.
     */
    static final long DEFAULT_DELAY_TO_WRITE_TO_STDIN = 250L;

    /**
     * Milliseconds the "-version" check waits for exit when the config's startupVerificationDelay
     * is null.
     */
    static final long DEFAULT_VERIFY_EXEC_EXIT_TIMEOUT = 1000L;

    /**
     * Returns true only if "<executable> -version" starts, exits within the timeout, and exits
     * with code 0. The timeout reuses startupVerificationDelay, so a 2-second value gives both a
     * 2000 ms version timeout here and a 2000 ms post-launch wait in launchStunnelProcess.
     */
    boolean verifyStunnelCommandOnSystem(StunnelConfig stunnelConfig) {
        final String stunnelExecCommand = stunnelConfig.getStunnelExecutable();
        final long exitWaitTimeout;
        if (stunnelConfig.getStartupVerificationDelay() != null) {
            exitWaitTimeout = stunnelConfig.getStartupVerificationDelay().toMillis();
        } else {
            exitWaitTimeout = DEFAULT_VERIFY_EXEC_EXIT_TIMEOUT;
        }
        try {
            // Output is merged and inherited, so the version text goes to this JVM's stdout and no
            // unread pipe can fill up and stall the child.
            Process stunnelCommandVerificationProcess = new ProcessBuilder()
                    .command(stunnelExecCommand, "-version")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .start();
            // A process still running after the timeout is killed and reported as a failure.
            boolean processExited = stunnelCommandVerificationProcess.waitFor(exitWaitTimeout, TimeUnit.MILLISECONDS);
            if (processExited) {
                int exitCode = stunnelCommandVerificationProcess.exitValue();
                if (exitCode == 0) {
                    log.info("Stunel executable [{}] has been verified to work.", stunnelExecCommand);
                    return  true;
                } else {
                    // TODO: should we throw exception ? Set configured TLS sec type to NONE?
                    log.error("Attempt to verify stunnel command using [{} -version] Failed. Exit code = {}", stunnelExecCommand, exitCode);
                    return false;
                }
            } else {
                stunnelCommandVerificationProcess.destroyForcibly();
                // TODO: should we throw exception ? Set configured TLS sec type to NONE?
                log.error("Attempt to verify stunnel command using [{} -version] timed out waiting for command to exit." +
                                "Verification timeout threshold is currently {}ms",
                        stunnelExecCommand, exitWaitTimeout);
                return false;
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, because the exception is handled here and not
            // rethrown.
            Thread.currentThread().interrupt();
            log.error("Interrupted while verifying stunnel executable [" + stunnelExecCommand + "] is available to use for launching stunnel subprocess: " + e.getLocalizedMessage(), e);
            return false;
        } catch (IOException e) {
            log.error("Exception encountered while verifying stunnel executable [" + stunnelExecCommand + "] is available to use for launching stunnel subprocess: " + e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * The passed config is changed: foreground=yes is set, replacing any existing value. The
     * returned process is owned by the caller, who must destroy it when it is no longer needed.
     */
    Process launchStunnelProcess(StunnelConfig stunnelConfig) throws FailedToLaunchException {
        final String stunnelExecutable = stunnelConfig.getStunnelExecutable();
        final boolean readExistingConfigFile = stunnelConfig.isConfigFileReadonly();
        final String confFileLocation = stunnelConfig.getConfigFileLocation();
        // This must happen before toString and getGlobalOptions below, because it makes
        // globalOptions non-null, so the lookup of "output" cannot hit a null map. In readonly
        // mode it only affects the in-memory map, not the file on disk.
        stunnelConfig.addGlobalOption("foreground", "yes");

        if (!readExistingConfigFile) {
            log.info("Writing stunnel configuration to '{}'", confFileLocation);
            // FileWriter replaces any existing file at this path and uses the platform default
            // charset.
            try (FileWriter fw = new FileWriter(confFileLocation)) {
                fw.write(stunnelConfig.toString());
            } catch (IOException e) {
                throw new FailedToLaunchException("Failed to launch stunnel subprocess due to exception writing conf file: " + e.getLocalizedMessage(), e);
            }
            log.info("Stunnel conf file written to '{}'", confFileLocation);
        } else {
            log.info("Using external stunnel configuration at '{}'", confFileLocation);
        }

        log.info("Launching Stunnel subprocess: {} {}", stunnelExecutable, confFileLocation);

        final Process stunnel;
        try {
            ProcessBuilder stunnelProcessBuilder = new ProcessBuilder()
                    .command(stunnelExecutable, confFileLocation)
                    .redirectErrorStream(true);

            // In readonly mode this reads the in-memory options, not the external file, so an
            // "output" set only in that file still leaves stdout inheriting from this process.
            // When "output" is non-blank, stdout stays an unread pipe.
            String stunnelOutFile = stunnelConfig.getGlobalOptions().get("output");
            if (stunnelOutFile == null || stunnelOutFile.trim().isEmpty()) {
                // Without an "output" file configured, send stunnel's output to this process's stdout
                stunnelProcessBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            }

            stunnel = stunnelProcessBuilder.start();

        } catch (IOException e) {
            throw new FailedToLaunchException("Failed to launch stunnel subprocess. Nested exception is: " + e.getLocalizedMessage(), e);
        }

        final String stdInKeyPassword = stunnelConfig.getStdInKeyPassword();

        // Steps from here on run only after the process has started, so each failure path destroys
        // it before throwing.
        if (stdInKeyPassword != null) {
            final long stdInWriteDelayMs;
            if (stunnelConfig.getStdInWriteDelay() != null) {
                stdInWriteDelayMs = stunnelConfig.getStdInWriteDelay().toMillis();
            } else {
                stdInWriteDelayMs = DEFAULT_DELAY_TO_WRITE_TO_STDIN;
            }

            // Give stunnel time to prompt for the key passphrase before writing it to its stdin
            log.debug("Stunnel expected to prompt for TLS key password. Sleeping for {}ms before attempting to write password to Stunnel STDIN...",
                    stdInWriteDelayMs);
            try {
                // Interruption destroys the process and aborts the launch, keeping the interrupt.
                Thread.sleep(stdInWriteDelayMs);
            } catch (InterruptedException e) {
                log.error("Interrupt received while launching stunnel. Aborting.");
                stunnel.destroyForcibly();
                Thread.currentThread().interrupt();
                throw new FailedToLaunchException("Interrupted while launching stunnel subprocess", e);
            }

            log.debug("Writing PEM key passphrase to stunnel on its STDIN pipe.");
            try {
                OutputStream stunnelStdIn = stunnel.getOutputStream();
                // getBytes uses the platform default charset. Closing the stream after the line
                // ends stunnel's standard input.
                stunnelStdIn.write(stdInKeyPassword.getBytes());
                stunnelStdIn.write(System.lineSeparator().getBytes());
                try {
                    stunnelStdIn.flush();
                    stunnelStdIn.close();
                } catch (IOException e) {
                    // Only logged; whether stunnel is still alive may be verified below
                    log.trace("Exception flushing and closing ", e);
                }
                log.debug("PEM key passphrase sent to stunnel.");
            } catch (IOException e) {
                // Destroying the process here stops a half-started stunnel from being left running
                // after the launch fails.
                stunnel.destroyForcibly();
                throw new FailedToLaunchException("Failed to launch stunnel subprocess due to exception writing pem key passphrase to stunnel process STDIN: " + e.getLocalizedMessage(), e);
            }
        }

        // A null value skips the liveness check entirely. A zero duration sleeps for 0 ms and
        // checks at once.
        Duration verifyStartDelay = stunnelConfig.getStartupVerificationDelay();

        if (verifyStartDelay != null) {
            long verifyStartDelayMs = verifyStartDelay.toMillis();
            try {
                Thread.sleep(verifyStartDelayMs);
            } catch (InterruptedException e) {
                log.error("Interrupt received while waiting for stunnel to finish starting. Aborting.");
                stunnel.destroyForcibly();
                Thread.currentThread().interrupt();
                throw new FailedToLaunchException("Interrupted while waiting for stunnel subprocess to start", e);
            }
            // A process that exited during the delay is reported with its exit code.
            if (!stunnel.isAlive()) {
                // No destroy call is needed here, because the process has already exited.
                throw new FailedToLaunchException("Stunnel subprocess failed to start for an unknown reason. " +
                        "Stunnel exit code = " + stunnel.exitValue() + ". Check your cluster configuration and retry.");
            }
        } else {
            log.debug("Configured to not wait to verify stunnel subprocess is running. Continuing.");
        }

        return stunnel;
    }

    /**
     * Unchecked, so callers need not catch it, even though launchStunnelProcess lists it in its
     * throws clause.
     */
    static class FailedToLaunchException extends RuntimeException {
        public FailedToLaunchException() {
        }

        public FailedToLaunchException(String message) {
            super(message);
        }

        public FailedToLaunchException(String message, Throwable cause) {
            super(message, cause);
        }

        public FailedToLaunchException(Throwable cause) {
            super(cause);
        }

        public FailedToLaunchException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }
}
