package com.wellerix.cem.efm.service.background;

import java.time.Duration;

/**
 * Provides a common API to get up and running with a background task.
 */
public interface BackgroundTaskExecutor {
    /**
     * Schedules the supplied task based on the implementation.
     * @param backgroundTaskAction action to execute for this task
     * @param backgroundTaskName name for this task
     * @param executionInterval frequency at which this task should execute
     * @param distributedLockName name of the lock used to coordinate this task
     */
    public void execute(BackgroundTaskAction backgroundTaskAction, String backgroundTaskName, Duration executionInterval, String distributedLockName);
}
