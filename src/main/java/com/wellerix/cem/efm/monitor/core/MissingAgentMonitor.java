/*
 * Schedules the missing-agent check by passing the scheduler base class the
 * MissingAgentMonitorTask, a 15-second check interval, the background task executor and a named
 * lock. How runs are spaced, and whether the lock limits runs to one instance, is decided by that
 * base class.
 */
package com.wellerix.cem.efm.monitor.core;

import com.wellerix.cem.efm.service.background.BackgroundTaskExecutor;
import com.wellerix.cem.efm.service.background.CoordinatedBackgroundTaskScheduler;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MissingAgentMonitor extends CoordinatedBackgroundTaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(MissingAgentMonitor.class);
    private static final Duration MISSING_AGENT_CHECK_INTERVAL = Duration.ofSeconds(15L);
    private static final String DISTRIBUTED_LOCK_NAME = "missing-agent-monitor-lock";

    @Autowired
    public MissingAgentMonitor(MissingAgentMonitorTask task, BackgroundTaskExecutor backgroundTaskExecutor) {
        super(task, MISSING_AGENT_CHECK_INTERVAL, backgroundTaskExecutor, DISTRIBUTED_LOCK_NAME);
    }
}
