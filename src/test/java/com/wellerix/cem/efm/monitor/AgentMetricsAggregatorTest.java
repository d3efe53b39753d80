/*
 * Checks that the mean aggregator averages each repository value only over the agents that report
 * it, truncating the result and never overflowing a long.
 */
package com.wellerix.cem.efm.monitor;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.metrics.AgentRepoMetrics;
import com.wellerix.cem.efm.monitor.core.AgentMetricsAggregator;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class AgentMetricsAggregatorTest {

    /**
     * Builds metrics with a single flowfile repository; a null argument leaves that value
     * unreported.
     */
    private static AgentMetrics metrics(Long size, Long dataSize) {
        final AgentRepoMetrics repository = new AgentRepoMetrics();
        repository.setId("flowfile");
        repository.setSize(size);
        repository.setDataSize(dataSize);
        final AgentMetrics metrics = new AgentMetrics();
        metrics.setRepositoryMetrics(Collections.singletonList(repository));
        return metrics;
    }

    @Test
    void meansCountOnlyReportedValuesTruncateAndDoNotOverflow() {
        // Sizes 10 and 3 give 13 / 2 = 6. Two Long.MAX_VALUE data sizes must stay Long.MAX_VALUE,
        // although a plain sum would overflow. The empty AgentMetrics adds nothing, and sizeMax,
        // which no agent reports, stays null.
        final AgentMetrics mean = new AgentMetricsAggregator.MeanAverageAggregator()
                .add(metrics(10L, Long.MAX_VALUE)).add(metrics(null, Long.MAX_VALUE)).add(metrics(3L, null)).add(new AgentMetrics())
                .aggregate();
        assertThat(mean.getRepositoryMetrics()).singleElement().satisfies(repository -> {
            assertThat(repository.getSize()).isEqualTo(6L);
            assertThat(repository.getDataSize()).isEqualTo(Long.MAX_VALUE);
            assertThat(repository.getSizeMax()).isNull();
        });
        assertThat(mean.getConnectionMetrics()).isEmpty();
    }
}
