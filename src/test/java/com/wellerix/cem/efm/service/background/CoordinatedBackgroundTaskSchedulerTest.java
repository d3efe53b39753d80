/*
 * Checks that the scheduler hands its task to a BackgroundTaskExecutor once per interval. Each
 * call passes the task name, the interval and the lock name from the constructor. The schedule
 * must survive a failing run and issue no calls after stop.
 */
package com.wellerix.cem.efm.service.background;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CoordinatedBackgroundTaskSchedulerTest {

    /**
     * A named subclass is what the executor receives as the task name, which the test expects to
     * be "Scheduler".
     */
    static class Scheduler extends CoordinatedBackgroundTaskScheduler {
        Scheduler(Runnable task, BackgroundTaskExecutor executor) {
            super(task, Duration.ofMillis(20), executor, "test-lock");
        }
    }

    @Test
    void runsTheTaskEveryIntervalThroughTheExecutorUntilStopped() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final List<String> calls = new CopyOnWriteArrayList<>();
        final Scheduler scheduler = new Scheduler(() -> {
            // a failing run does not end the schedule
            if (runs.incrementAndGet() == 1) {
                throw new IllegalStateException("first run fails");
            }
        }, (action, name, interval, lock) -> {
            calls.add(name + " " + interval.toMillis() + " " + lock);
            action.execute();
        });
        scheduler.start();
        try {
            // Polls for up to 100 × 20 ms, about two seconds, until at least three runs have
            // happened, the first of them failing.
            for (int i = 0; i < 100 && runs.get() < 3; i++) {
                Thread.sleep(20);
            }
        } finally {
            scheduler.stop();
        }
        assertThat(runs.get()).isGreaterThanOrEqualTo(3);
        assertThat(calls).allMatch("Scheduler 20 test-lock"::equals);
        final int stoppedAt = runs.get();
        // 100 ms spans five 20 ms intervals, so any run still scheduled after stop would show up
        // as a changed count.
        Thread.sleep(100);
        assertThat(runs.get()).isEqualTo(stoppedAt);
    }
}
