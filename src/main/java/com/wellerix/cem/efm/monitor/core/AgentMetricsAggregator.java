package com.wellerix.cem.efm.monitor.core;

import com.wellerix.cem.efm.metrics.AgentMetrics;
import com.wellerix.cem.efm.metrics.AgentRepoMetrics;
import com.wellerix.cem.efm.metrics.CapacityMetrics;
import com.wellerix.cem.efm.metrics.FlowConnectionMetrics;
import com.wellerix.cem.efm.metrics.MutableCapacityMetrics;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public interface AgentMetricsAggregator {
    /**
     * Adds a new AgentMetrics object to the aggregator.
     * @param agentMetrics the AgentMetrics object that needs to be aggregated
     * @return a references to this. This method supports chaining.
     */
    AgentMetricsAggregator add(AgentMetrics agentMetrics);

    /**
     * Collapses the data in the aggregator into a single AgentMetrics object.
     * @return the single AgentMetrics result of this aggregation
     */
    AgentMetrics aggregate();

    /**
     * Keeps one running summation per repository id and per connection id; aggregate() turns each
     * into a single averaged metrics object, so the result has one entry per distinct id seen
     * across all added agents.
     */
    class MeanAverageAggregator implements AgentMetricsAggregator {
        private final Map<String, CapacityMetricsSummation> summedRepositoryMetrics;
        private final Map<String, CapacityMetricsSummation> summedConnectionMetrics;
        private boolean dirty;
        private AgentMetrics cachedAggregateMetrics;

        public MeanAverageAggregator() {
            summedRepositoryMetrics = new HashMap<>();
            summedConnectionMetrics = new HashMap<>();
            dirty = false;
            cachedAggregateMetrics = new AgentMetrics();
        }

        @Override
        public AgentMetrics aggregate() {
            // The cached result is rebuilt only after add() has changed a summation; repeated
            // calls without new input return the same instance.
            if (dirty || cachedAggregateMetrics == null) {
                final AgentMetrics aggregateDetailMetrics = new AgentMetrics();
                // Map iteration order is HashMap order, so the order of the resulting lists is not
                // tied to the order agents were added.
                final List<AgentRepoMetrics> repositoryMetricsList =
                    summedRepositoryMetrics.values().stream()
                        // calculate the averages for repositories...
                        .map(summedMetrics -> summedMetrics.mean(AgentRepoMetrics::new))
                        .collect(Collectors.toList());
                aggregateDetailMetrics.setRepositoryMetrics(repositoryMetricsList);
                final List<FlowConnectionMetrics> connectionMetricsList =
                    summedConnectionMetrics.values().stream()
                        // calculate the averages for connections...
                        .map(summedMetrics -> summedMetrics.mean(FlowConnectionMetrics::new))
                        .collect(Collectors.toList());
                aggregateDetailMetrics.setConnectionMetrics(connectionMetricsList);
                // update the cache and reset the dirty flag
                cachedAggregateMetrics = aggregateDetailMetrics;
                dirty = false;
            }
            return cachedAggregateMetrics;
        }

        @Override
        public AgentMetricsAggregator add(final AgentMetrics agentMetrics) {
            if (agentMetrics.getRepositoryMetrics() != null) {
                agentMetrics.getRepositoryMetrics().forEach(this::addRepositoryMetrics);
            }
            if (agentMetrics.getConnectionMetrics() != null) {
                agentMetrics.getConnectionMetrics().forEach(this::addConnectionMetrics);
            }
            return this;
        }

        private void addRepositoryMetrics(final AgentRepoMetrics agentRepoMetrics) {
            // Marked dirty before updating, so the next aggregate() recomputes even if this is the
            // first metric for a new id.
            dirty = true;
            final String repositoryId = agentRepoMetrics.getId();
            // computeIfPresent returns null when the id is absent, which is the signal to start a
            // new summation; a null id is handled by HashMap as an ordinary key.
            final CapacityMetricsSummation updated =
                summedRepositoryMetrics.computeIfPresent(
                    repositoryId, (k, v) -> v.add(agentRepoMetrics));
            // Only reached for an id not yet seen; the new summation already holds this first
            // sample.
            if (updated == null) {
                summedRepositoryMetrics.put(
                    repositoryId, CapacityMetricsSummation.of(agentRepoMetrics));
            }
        }

        private void addConnectionMetrics(final FlowConnectionMetrics connectionMetrics) {
            dirty = true;
            final String connectionId = connectionMetrics.getId();
            final CapacityMetricsSummation updated =
                summedConnectionMetrics.computeIfPresent(
                    connectionId, (k, v) -> v.add(connectionMetrics));
            if (updated == null) {
                summedConnectionMetrics.put(
                    connectionId, CapacityMetricsSummation.of(connectionMetrics));
            }
        }
    }

    /**
     * Implementation-specific class used to sum CapacityMetrics objects. Holds on to each relevant
     * value present in the CapacityMetrics objects added so an average mean value for each capacity
     * metrics can be determined. The raw input metrics are kept so precision can be maintained when
     * dividing the summed values during aggregation.
     *
     * <p>Each time a CapacityMetrics object is added the new values for data size and maximum data
     * size, as well as size and maximum size are maintained in lists. When all metrics
     * have been added, a call to {@link #mean} will calculate the average for each metric type and
     * populate CapacityMetrics subclass instance.
     */
    class CapacityMetricsSummation {
        private final String id;
        private final List<Long> dataSizeList = new ArrayList<>();
        private final List<Long> dataSizeMaxList = new ArrayList<>();
        private final List<Long> sizeList = new ArrayList<>();
        private final List<Long> sizeMaxList = new ArrayList<>();

        CapacityMetricsSummation(String id) {
            this.id = id;
        }

        CapacityMetricsSummation(CapacityMetrics metrics) {
            id = metrics.getId();
            add(metrics);
        }

        // allows one to override the id on the input object
        CapacityMetricsSummation(CapacityMetrics metrics, String idOverride) {
            id = idOverride;
            add(metrics);
        }

        static CapacityMetricsSummation of(CapacityMetrics metrics) {
            return new CapacityMetricsSummation(metrics);
        }

        /**
         * Each field is kept independently, so a null value lowers the count for that field only.
         * Example: sizes 10 and null give a size mean of 10, not 5.
         */
        CapacityMetricsSummation add(CapacityMetrics metrics) {
            final Long dataSize = metrics.getDataSize();
            final Long dataSizeMax = metrics.getDataSizeMax();
            final Long size = metrics.getSize();
            final Long sizeMax = metrics.getSizeMax();
            if (dataSize != null) {
                dataSizeList.add(dataSize);
            }
            if (dataSizeMax != null) {
                dataSizeMaxList.add(dataSizeMax);
            }
            if (size != null) {
                sizeList.add(size);
            }
            if (sizeMax != null) {
                sizeMaxList.add(sizeMax);
            }
            return this;
        }

        <M extends MutableCapacityMetrics> M mean(Supplier<M> supplier) {
            final M aggregate = supplier.get();
            aggregate.setId(id);
            aggregate.setDataSize(computeMean(dataSizeList));
            aggregate.setDataSizeMax(computeMean(dataSizeMaxList));
            aggregate.setSize(computeMean(sizeList));
            aggregate.setSizeMax(computeMean(sizeMaxList));
            return aggregate;
        }

        /**
         * Returns null when no values were recorded, so an absent field stays absent instead of
         * becoming zero. Summing in BigInteger avoids long overflow for large byte counts; the
         * division truncates toward zero, e.g. 3 and 4 average to 3.
         */
        private Long computeMean(List<Long> listOfLongs) {
            Long average = null;
            if (!listOfLongs.isEmpty()) {
                BigInteger sum = BigInteger.ZERO;
                for (Long next : listOfLongs) {
                    sum = sum.add(BigInteger.valueOf(next));
                }
                average = sum.divide(BigInteger.valueOf(listOfLongs.size())).longValue();
            }
            return average;
        }
    }
}
