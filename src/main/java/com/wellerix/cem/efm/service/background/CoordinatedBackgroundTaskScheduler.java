/*
 * Runs a task supplied by a subclass on its own daemon thread with a fixed delay between runs. The
 * first run comes one interval after start. Every run is handed to the BackgroundTaskExecutor
 * together with the task name, the interval and the lock name. start creates the thread and its
 * executor, and stop tears them down, so start must run before stop.
 */
package com.wellerix.cem.efm.service.background;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a task every interval, from start-up until shutdown, through the BackgroundTaskExecutor,
 * which decides whether this node runs it (leader or distributed lock).
 */
public abstract class CoordinatedBackgroundTaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(CoordinatedBackgroundTaskScheduler.class);

    private final Runnable task;
    private final Duration interval;
    private final BackgroundTaskExecutor backgroundTaskExecutor;
    private final String distributedLockName;
    private ScheduledExecutorService scheduler;

    protected CoordinatedBackgroundTaskScheduler(Runnable task, Duration interval, BackgroundTaskExecutor backgroundTaskExecutor, String distributedLockName) {
        this.task = task;
        this.interval = interval;
        this.backgroundTaskExecutor = backgroundTaskExecutor;
        this.distributedLockName = distributedLockName;
    }

    @PostConstruct
    public void start() {
        // The concrete subclass's simple name names both the thread and the task passed to the
        // executor, which tells the runs of each subclass apart in logs.
        final String taskName = getClass().getSimpleName();
        // A single thread means that runs of this task never overlap on this node.
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, taskName);
            // A daemon thread does not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        });
        // Each delay is counted from the end of the previous run. For example, with a 30 s
        // interval and 5 s runs, runs start at 30 s, 65 s and 100 s.
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                backgroundTaskExecutor.execute(task::run, taskName, interval, distributedLockName);
            } catch (RuntimeException e) {
                // an escaping exception would end the schedule
                log.error("Background task '{}' failed", taskName, e);
            }
        }, interval.toMillis(), interval.toMillis(), TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    public void stop() {
        // shutdownNow interrupts a run in progress and drops the runs still pending.
        scheduler.shutdownNow();
    }
}
