package com.wellerix.cem.efm.service.agent;

/**
 * The server does not know enough about an agent to accept its heartbeat; the agent has to register.
 */
public class AgentInfoException extends RuntimeException {

    /**
     * Unchecked, so it passes through callers without being declared.
     */
    public AgentInfoException(String message) {
        super(message);
    }
}
