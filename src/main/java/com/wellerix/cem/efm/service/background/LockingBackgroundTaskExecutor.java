/*
 * Coordinates a periodic task across a Hazelcast cluster through a CP-subsystem FencedLock named
 * by the lock name and a shared map record under the same key. Each call tries the lock without
 * waiting; a node that gets it registers the task if needed, and runs the action only on first use
 * or once the interval has passed since the last recorded run. It then writes back the run time
 * and its host address. A failing action bumps the shared error count before the exception is
 * rethrown. Nodes that miss the lock return at once, and the holder always unlocks.
 */
package com.wellerix.cem.efm.service.background;

import com.hazelcast.core.EntryView;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.cp.CPSubsystem;
import com.hazelcast.cp.lock.FencedLock;
import com.hazelcast.map.IMap;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Possible BackgroundTaskExecutor for executing work.
 * <p>
 * Executes the tasks based on the defined execution frequency and a distributed
 * lock held by the executing node.
 * All nodes race to obtain the distributed lock.
 * Once a node obtains the lock, it can be guaranteed to be the only
 * node in the cluster executing that particular task, and runs it if the
 * execution-frequency wait period has elapsed since the last execution.
 * The other nodes will see that another node already has the lock and return.
 */
public class LockingBackgroundTaskExecutor implements BackgroundTaskExecutor {

    private static final Logger log = LoggerFactory.getLogger(LockingBackgroundTaskExecutor.class);

    private final HazelcastInstance hazelcastInstance;

    /**
     * Resolved once at class load; if the local host cannot be resolved, class initialization
     * fails, so this executor can never be constructed on that machine.
     */
    private static final InetAddress INET_ADDRESS;

    static {
        try {
            INET_ADDRESS = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            throw new RuntimeException("Internal error!", e);
        }
    }

    /**
     * Shared per-task record kept in the Hazelcast map, hence Serializable; field changes reach
     * other nodes only through the replace calls in execute.
     */
    static class BackgroundTaskExecutionMapValue implements Serializable {

        private static final long serialVersionUID = 5955700855091035222L;
        /**
         * Set only when the entry is first created; putIfAbsent keeps the existing record, so a
         * later call with a different interval leaves this unchanged. The scheduling check uses
         * the interval passed to execute, and this stored value is only logged.
         */
        private final Duration executionInterval;
        private String lastExecutionBy;
        private long lastExecutionTime;
        private long errorCount;

        BackgroundTaskExecutionMapValue(Duration executionInterval) {
            this.executionInterval = executionInterval;
        }

        /**
         * Zero means no successful run has been recorded, because lastExecutionTime is written
         * only after the action completes; a task whose action keeps throwing stays in this state
         * and is retried on every call.
         */
        boolean isFirstExecution() {
            return lastExecutionTime == 0;
        }

        public Duration getExecutionInterval() {
            return executionInterval;
        }

        public String getLastExecutionBy() {
            return lastExecutionBy;
        }

        public long getLastExecutionTime() {
            return lastExecutionTime;
        }

        public long getErrorCount() {
            return errorCount;
        }

        public void setLastExecutionBy(String lastExecutionBy) {
            this.lastExecutionBy = lastExecutionBy;
        }

        public void setLastExecutionTime(long lastExecutionTime) {
            this.lastExecutionTime = lastExecutionTime;
        }

        public void setErrorCount(long errorCount) {
            this.errorCount = errorCount;
        }

    }

    public LockingBackgroundTaskExecutor(HazelcastInstance hazelcastInstance) {
        this.hazelcastInstance = hazelcastInstance;
    }

    @Override
    public void execute(BackgroundTaskAction backgroundTaskAction, String backgroundTaskName, Duration executionInterval, String distributedLockName) {

        final CPSubsystem cpSubsystem = hazelcastInstance.getCPSubsystem();
        final FencedLock distributedLock = cpSubsystem.getLock(distributedLockName); // gets or creates a new distributed lock of type FencedLock for the given name

        // Non-blocking: returns false at once if another holder has the lock. Holding it across
        // the read, the check, the run and the write-back keeps these steps from interleaving with
        // another node.
        if (distributedLock.tryLock()) {

            log.debug("Distributed lock '{}' GRANTED.", distributedLockName);

            // One map holds the records of all tasks, keyed by lock name, so two tasks given the
            // same lock name share one record.
            final IMap<String, BackgroundTaskExecutionMapValue> backgroundTasksMap = hazelcastInstance.getMap("background-tasks-map");

            try {
                // Registers the task on first use; an existing entry is kept
                backgroundTasksMap.putIfAbsent(distributedLockName, new BackgroundTaskExecutionMapValue(executionInterval));

                if (log.isDebugEnabled()) {
                    EntryView<String, BackgroundTaskExecutionMapValue> entryView = backgroundTasksMap.getEntryView(distributedLockName);
                    if (entryView != null) {
                        log.debug("EntryView{key={}, updatedBy={}, creationTime={}, lastUpdateTime={}, lastAccessTime={}, errorCount={}}",
                                entryView.getKey(),
                                entryView.getValue().getLastExecutionBy(),
                                Instant.ofEpochMilli(entryView.getCreationTime()).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                                Instant.ofEpochMilli(entryView.getLastUpdateTime()).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                                Instant.ofEpochMilli(entryView.getLastAccessTime()).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                                entryView.getValue().getErrorCount());
                    }
                }

                // Read under the lock after putIfAbsent, so the entry is present here.
                final BackgroundTaskExecutionMapValue mapValue = backgroundTasksMap.get(distributedLockName);

                // Stays false if executeTask throws, so the finally block below records no run for
                // a failed attempt.
                boolean taskExecuted = false;

                try {
                    taskExecuted = executeTask(backgroundTaskAction, mapValue, backgroundTaskName, executionInterval);
                } catch (RuntimeException re) {
                    // Only the error count is written back; the last execution time is left as it
                    // was.
                    mapValue.setErrorCount(mapValue.getErrorCount() +1);
                    backgroundTasksMap.replace(distributedLockName, mapValue);

                    throw re;
                } finally {
                    if (taskExecuted) {
                        // Stamped after the action finishes, so the next interval is measured from
                        // the end of this run, not its start.
                        mapValue.setLastExecutionTime(System.currentTimeMillis());
                        mapValue.setLastExecutionBy(INET_ADDRESS.getHostAddress());
                        backgroundTasksMap.replace(distributedLockName, mapValue);
                    }
                }
            } finally {
                // In a finally block so the lock is released even when the map operations or the
                // action throw.
                distributedLock.unlock();
                log.debug("Distributed lock '{}' RELEASED.", distributedLockName);
            }
        } else {
            log.debug("Distributed lock '{}' DENIED.", distributedLockName);
        }
    }

    /**
     * Decides whether the action may run and returns that decision, which execute uses to record
     * the run. Example with interval 300,000 ms and last run at 1,000,000: at now 1,299,999 the
     * difference 299,999 is below the interval and the task is skipped; at 1,300,000 it runs.
     */
    private boolean executeTask(BackgroundTaskAction backgroundTaskAction, BackgroundTaskExecutionMapValue mapValue, String backgroundTaskName, Duration executionInterval) {
        boolean clearedToExecute;

        if (mapValue.isFirstExecution()) {
            clearedToExecute = true;
        } else {
            long timeOfLastExecution = mapValue.getLastExecutionTime();
            long now = System.currentTimeMillis();
            long timeDifference = now - timeOfLastExecution;

            // The comparison is inclusive, so exactly one elapsed interval is enough to run.
            clearedToExecute = timeDifference >= executionInterval.toMillis();

            if (log.isDebugEnabled() && !mapValue.isFirstExecution()) {
                log.debug("Time difference between now '{}' and '{}''s time of last execution '{}' is '{}'.  Task interval is '{}'.  clearedToExecute is '{}'",
                        Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDateTime(), backgroundTaskName,
                        Instant.ofEpochMilli(timeOfLastExecution).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                        Duration.ofMillis(timeDifference), executionInterval, clearedToExecute);
            }
        }

        if (clearedToExecute) {
            if (log.isDebugEnabled()) {
                if (mapValue.isFirstExecution()) {
                    log.debug("First execution of '{}' task.  Task interval is '{}'.", backgroundTaskName, executionInterval);
                } else {
                    log.debug("About to execute '{}' background task on '{}'.  Last execution was at '{}' by '{}' with the execution frequency of '{}'",
                            backgroundTaskName, INET_ADDRESS.getHostAddress(),
                            Instant.ofEpochMilli(mapValue.getLastExecutionTime()).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                            mapValue.getLastExecutionBy(), mapValue.getExecutionInterval());
                }
            }
            // An exception from the action leaves this method before it returns, so execute sees
            // no completed run and counts an error.
            executeTaskAction(backgroundTaskName, backgroundTaskAction);
        } else if (log.isDebugEnabled() && !mapValue.isFirstExecution()) {
            log.debug("Skipped '{}' background task execution on '{}' instance.  Last execution at '{}' by '{}' with the execution frequency of '{}'.",
                    backgroundTaskName, INET_ADDRESS.getHostAddress(),
                    Instant.ofEpochMilli(mapValue.getLastExecutionTime()).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                    mapValue.getLastExecutionBy(), mapValue.getExecutionInterval());

        }
        return clearedToExecute;
    }

    /**
     * Runs the action on the calling thread and logs its wall-clock duration at debug level;
     * exceptions are not caught here.
     */
    private void executeTaskAction(String backgroundTaskName, BackgroundTaskAction backgroundTaskAction) {
        log.debug("Executing '{}' background task on '{}' instance", backgroundTaskName, INET_ADDRESS.getHostAddress());

        final long startTime = System.currentTimeMillis();
        backgroundTaskAction.execute();
        final long endTime = System.currentTimeMillis();

        final Duration duration = Duration.ofMillis(endTime - startTime);

        log.debug("Finished executing '{}' background task on '{}' instance.  Total execution time: '{}'", backgroundTaskName, INET_ADDRESS.getHostAddress(), duration);
    }
}
