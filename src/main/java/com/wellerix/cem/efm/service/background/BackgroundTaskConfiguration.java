package com.wellerix.cem.efm.service.background;

import com.wellerix.cem.efm.cluster.ClusterContext;
import com.wellerix.cem.efm.cluster.ClusterProperties;
import com.hazelcast.core.HazelcastInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration for background tasks.
 */
@Configuration
public class BackgroundTaskConfiguration {

    private static final Logger log = LoggerFactory.getLogger(BackgroundTaskConfiguration.class);

    /**
     * Provides the appropriate background task executor based on the cluster context.
     * When EFM is started in standalone mode, then the tasks run without special coordination.
     * When EFM is started in clustered mode without consistency enabled, then the tasks only
     * run on the leader node.
     * When EFM is started in clustered mode with consistency enabled,
     * then the tasks will be attempted to execute on every node in the cluster:
     * a distributed lock will be used to ensure only one instance executes the task
     * at any given time.
     * @param clusterProperties cluster properties
     * @param clusterContext cluster context
     * @param hazelcastInstance clustering engine instance
     * @return backgroundTaskExecutor the appropriate BackgroundTaskExecutor
     */
    @Bean
    @Autowired
    public BackgroundTaskExecutor backgroundTaskExecutor(ClusterProperties clusterProperties, ClusterContext clusterContext, HazelcastInstance hazelcastInstance) {
        final boolean clusterEnabled = clusterProperties.isEnabled();
        // The null check on getConsistency() lets a cluster configuration without a consistency
        // section fall back to leader-only execution instead of failing.
        final boolean consistencyEnabled = clusterEnabled && clusterProperties.getConsistency() != null && clusterProperties.getConsistency().isEnabled();

        // clusterEnabled is redundant here because consistencyEnabled already implies it; the
        // order of branches decides which executor is built.
        if (clusterEnabled && consistencyEnabled) {
            log.info("Cluster mode is active and consistency is enabled. Will use distributed locks to coordinate background tasks.");
            return new LockingBackgroundTaskExecutor(hazelcastInstance);
        } else if (clusterEnabled) {
            log.info("Cluster mode is active and consistency is disabled. Will execute coordinated background tasks on leader node.");
        } else {
            log.info("Standalone mode is active. Will allow all background tasks to execute without special coordination.");
        }

        // Both cluster-without-consistency and standalone use the leader executor; in standalone
        // mode the cluster context is expected to report this node as leader so tasks still run.
        return new LeaderBackgroundTaskExecutor(clusterContext);
    }
}
