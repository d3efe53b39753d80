/*
 * Runs a background task inline on the calling thread, but only when the cluster context reports
 * this node as leader; on other nodes it logs at debug level and returns without running anything.
 * The execution interval and lock name parameters are not used here, so any scheduling happens in
 * the caller.
 */
package com.wellerix.cem.efm.service.background;

import com.wellerix.cem.efm.cluster.ClusterContext;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Possible BackgroundTaskExecutor for executing work.
 * <p>
 * Executes the tasks on the leader node.
 */
public class LeaderBackgroundTaskExecutor implements BackgroundTaskExecutor {

    private static final Logger log = LoggerFactory.getLogger(LeaderBackgroundTaskExecutor.class);

    private final ClusterContext clusterContext;

    public LeaderBackgroundTaskExecutor(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
    }

    @Override
    public void execute(BackgroundTaskAction backgroundTaskAction, String backgroundTaskName, Duration executionInterval, String distributedLockName) {
        if (clusterContext.isLeader()) {
            log.debug("Executing background task '{}'", backgroundTaskName);

            // Wall-clock timing only feeds the debug log; if the action throws, the exception
            // propagates and no finish message is logged.
            long startTime = System.currentTimeMillis();
            backgroundTaskAction.execute();
            long endTime = System.currentTimeMillis();
            Duration duration = Duration.ofMillis(endTime - startTime);

            log.debug("Finished executing '{}' background task.  Total execution time: '{}'", backgroundTaskName, duration);
        } else {
            log.debug("This node is not the cluster leader, so the background task '{}' will not be executed on this node at this time.", backgroundTaskName);
        }
    }
}
