package com.wellerix.cem.efm.cluster;

import com.wellerix.cem.efm.annotation.ConditionalOnClusterDisabled;

import org.springframework.stereotype.Component;

/**
 * Denotes this node is NOT
 * operating in a clustered configuration.
 *
 */
@Component
@ConditionalOnClusterDisabled
public class StandaloneClusterContext implements ClusterContext {
    /**
     * A standalone node is never part of a cluster.
     */
    @Override
    public boolean isClustered() {
        return false;
    }

    @Override
    public boolean isLeader() {
        // With no peers, this node always acts as leader so leader-only work still runs.
        return true;
    }

}
