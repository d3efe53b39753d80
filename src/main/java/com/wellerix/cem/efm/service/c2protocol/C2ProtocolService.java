package com.wellerix.cem.efm.service.c2protocol;

import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.C2OperationAck;
import com.wellerix.cem.efm.model.Operation;
import com.wellerix.cem.efm.service.agent.AgentInfoException;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * What the server does with the messages agents send.
 */
public interface C2ProtocolService {

    /**
     * Registers or updates the agent, its device, agent class and manifest, and stores its metrics.
     *
     * @param agent the agent as its heartbeat describes it (null for what it does not give)
     * @return the agent's operations that were READY, now DEPLOYED
     * @throws AgentInfoException for an unknown agent that gives no manifest id
     */
    List<Operation> heartbeat(Agent agent, AgentMetrics agentMetrics);

    /**
     * @throws NoSuchElementException for an unknown operation
     */
    void acknowledge(C2OperationAck acknowledgement);
}
