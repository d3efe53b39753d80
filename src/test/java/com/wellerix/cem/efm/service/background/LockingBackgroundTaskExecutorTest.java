/*
 * Starts three Hazelcast members in one JVM, each configured by the application's own
 * ClusterConfiguration and ClusterNetworkingConfigurer. BackgroundTaskConfiguration then builds
 * one executor per member. The test checks that a task under a given lock runs on only one member
 * at a time and at most once per interval across the cluster. It also checks that a failure is
 * counted in "background-tasks-map" and leaves the task due. Members, executors and the join-wait
 * system property are shared by the whole class and torn down once after all tests.
 */
package com.wellerix.cem.efm.service.background;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.wellerix.cem.efm.cluster.ClusterConfiguration;
import com.wellerix.cem.efm.cluster.ClusterNetworkingConfigurer;
import com.wellerix.cem.efm.cluster.ClusterProperties;
import com.wellerix.cem.efm.cluster.HazelcastClusterContext;
import com.wellerix.cem.efm.cluster.ServerDetailsProvider;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.web.ServerProperties;

/**
 * Three clustered members with consistency enabled, built from the application's own cluster configuration.
 */
class LockingBackgroundTaskExecutorTest {

    /**
     * Per-lock state in the cluster is keyed by this name; the last assertion reads the map entry
     * under the lock name.
     */
    private static final String LOCK = "missing-agent-monitor-lock";
    private static final List<HazelcastInstance> members = new ArrayList<>();
    /**
     * Executors are added as each member finishes starting, so their order need not match the
     * order of members.
     */
    private static final List<BackgroundTaskExecutor> executors = new ArrayList<>();

    @BeforeAll
    static void startThreeMembers() throws Exception {
        // Lets members join without Hazelcast's usual wait before joining, so the cluster forms
        // quickly; the property is cleared again after all tests.
        System.setProperty("hazelcast.wait.seconds.before.join", "0");
        final List<String> addresses = new ArrayList<>();
        // Binding port 0 picks a free port, and closing the socket hands it back so Hazelcast can
        // bind it. Another process could still take it in between.
        for (int i = 0; i < 3; i++) {
            try (ServerSocket socket = new ServerSocket(0)) {
                addresses.add("127.0.0.1:" + socket.getLocalPort());
            }
        }
        // All three members start at once. Each is given the full address list plus its own
        // address, so they find one another.
        final List<CompletableFuture<HazelcastInstance>> starts = addresses.stream().map(address -> CompletableFuture.supplyAsync(() -> {
            final ClusterProperties properties = new ClusterProperties();
            properties.setEnabled(true);
            properties.setMembers(addresses);
            properties.setAddress(address);
            properties.setMemberAddress(address);
            // With clustering and consistency both enabled, the configuration is expected to yield
            // a LockingBackgroundTaskExecutor, as the test asserts.
            properties.setConsistency(new ClusterProperties.ConsistencyProperties());
            properties.getConsistency().setEnabled(true);
            final ServerProperties serverProperties = new ServerProperties();
            try {
                final HazelcastInstance instance = Hazelcast.newHazelcastInstance(new ClusterConfiguration().hazelcastConfig(properties,
                        List.of(new ClusterNetworkingConfigurer(properties, serverProperties, new ServerDetailsProvider(serverProperties), Optional.empty()))));
                executors.add(new BackgroundTaskConfiguration().backgroundTaskExecutor(properties, new HazelcastClusterContext(instance), instance));
                return instance;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        })).collect(Collectors.toList());
        // Blocks until every member has started; a failed start surfaces here as an
        // ExecutionException.
        for (CompletableFuture<HazelcastInstance> start : starts) {
            members.add(start.get());
        }
    }

    @AfterAll
    static void stopMembers() {
        // Terminate stops each member at once, without a graceful shutdown.
        members.forEach(member -> member.getLifecycleService().terminate());
        System.clearProperty("hazelcast.wait.seconds.before.join");
    }

    @Test
    void oneMemberRunsTheTaskPerInterval() throws Exception {
        // All three members must have joined one cluster, or the locking checks below would pass
        // trivially.
        assertThat(members.get(0).getCluster().getMembers()).hasSize(3);
        assertThat(executors).allMatch(LockingBackgroundTaskExecutor.class::isInstance);

        // while one member holds the lock, the others skip the task
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
        // This task holds the lock and blocks on "release", so the lock stays taken until the test
        // lets it go.
        final CompletableFuture<Void> holder = CompletableFuture.runAsync(() -> executors.get(0).execute(() -> {
            runs.incrementAndGet();
            running.countDown();
            await(release);
        }, "task", Duration.ofMillis(500), LOCK));
        // Waiting until the task is actually running guarantees the lock is held before the other
        // members try.
        running.await();
        // These calls return without running the task because the lock is taken, which keeps the
        // count at 1.
        executors.get(1).execute(runs::incrementAndGet, "task", Duration.ofMillis(500), LOCK);
        executors.get(2).execute(runs::incrementAndGet, "task", Duration.ofMillis(500), LOCK);
        release.countDown();
        holder.get();
        assertThat(runs).hasValue(1);

        // within the interval no member runs it again; after it, the next one does
        executors.forEach(executor -> executor.execute(runs::incrementAndGet, "task", Duration.ofMillis(500), LOCK));
        assertThat(runs).hasValue(1);
        // 600 ms exceeds the 500 ms interval. In the loop below, the first executor runs the task
        // and the other two then see it as not yet due, giving exactly 2.
        Thread.sleep(600);
        executors.forEach(executor -> executor.execute(runs::incrementAndGet, "task", Duration.ofMillis(500), LOCK));
        assertThat(runs).hasValue(2);

        // a failing task counts an error, releases the lock and stays due
        assertThatThrownBy(() -> executors.get(0).execute(() -> {
            throw new IllegalStateException("boom");
        }, "failing", Duration.ofMinutes(1), "operation-monitor-lock")).hasMessage("boom");
        // Despite the one-minute interval, another member runs the task at once, because the
        // failed run did not count as done.
        executors.get(1).execute(runs::incrementAndGet, "failing", Duration.ofMinutes(1), "operation-monitor-lock");
        assertThat(runs).hasValue(3);
        // Read from a third member to show the state is shared cluster-wide. The error count stays
        // 1 even after the later successful run.
        assertThat(members.get(2).<String, LockingBackgroundTaskExecutor.BackgroundTaskExecutionMapValue>getMap("background-tasks-map")
                .get("operation-monitor-lock").getErrorCount()).isEqualTo(1);
    }

    /**
     * Restores the interrupt flag instead of throwing, so the blocked task simply returns.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
