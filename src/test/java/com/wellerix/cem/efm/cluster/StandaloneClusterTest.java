/*
 * Checks that an integration context started without cluster settings runs one Hazelcast member
 * bound to a loopback address, with every discovery mechanism off, and that the cluster context
 * reports it is not clustered. It then shows the background task executor running a task under a
 * distributed lock name and finishing it before execute returns.
 */
package com.wellerix.cem.efm.cluster;

import static org.assertj.core.api.Assertions.assertThat;

import com.hazelcast.config.JoinConfig;
import com.hazelcast.core.HazelcastInstance;
import com.wellerix.cem.efm.EfmIntegrationTest;
import com.wellerix.cem.efm.service.background.BackgroundTaskExecutor;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class StandaloneClusterTest extends EfmIntegrationTest {

    @Autowired
    private HazelcastInstance hazelcastInstance;
    @Autowired
    private ClusterContext clusterContext;
    @Autowired
    private BackgroundTaskExecutor backgroundTaskExecutor;

    @Test
    void standaloneIsBoundToLoopbackAloneAndRunsEveryBackgroundTask() throws Exception {
        assertThat(hazelcastInstance.getCluster().getLocalMember().getAddress().getInetAddress().isLoopbackAddress()).isTrue();
        final JoinConfig join = hazelcastInstance.getConfig().getNetworkConfig().getJoin();
        // Multicast, TCP/IP and auto-detection are each checked, since any one of them enabled
        // would let the member look for peers.
        assertThat(join.getMulticastConfig().isEnabled() || join.getTcpIpConfig().isEnabled() || join.getAutoDetectionConfig().isEnabled()).isFalse();
        assertThat(clusterContext.isClustered()).isFalse();

        final AtomicBoolean ran = new AtomicBoolean();
        backgroundTaskExecutor.execute(() -> ran.set(true), "task", Duration.ofMinutes(1), SupportedDistributedLocks.MISSING_AGENT_MONITOR_LOCK);
        // The check comes straight after execute with no wait, so it passes only if the task
        // finished before execute returned.
        assertThat(ran).isTrue();
    }
}
