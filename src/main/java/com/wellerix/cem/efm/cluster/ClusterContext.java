package com.wellerix.cem.efm.cluster;

/**
 * Allows services to determine if they are clustered or not
 */
public interface ClusterContext {

    /**
     * @return true if EFM is running with a distributed cache
     */
    boolean isClustered();

    /**
     * @return true if EFM is running with a distributed cache and this instance is the current cluster leader
     */
    boolean isLeader();

}
