package com.wellerix.cem.efm.monitor.core;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * EFM's Agent Monitor configuration options.
 */
@Component
@ConfigurationProperties("efm.monitor")
public class MonitorConfigurationProperties {
    /**
     * The maximum time allowed between agent heartbeats before the agent is considered missing. May be overridden
     * for individual agent classes via {@code maxHeartbeatIntervalForClass}.
     */
    private Duration maxHeartbeatInterval;

    /**
     * Overrides for maxHeartbeatInterval by agent class.
     */
    private Map<String, Duration> maxHeartbeatIntervalForClass = new HashMap<>();

    public Duration getMaxHeartbeatInterval() {
        return maxHeartbeatInterval;
    }

    public void setMaxHeartbeatInterval(Duration maxHeartbeatInterval) {
        this.maxHeartbeatInterval = maxHeartbeatInterval;
    }

    public Map<String, Duration> getMaxHeartbeatIntervalForClass() {
        return maxHeartbeatIntervalForClass;
    }

    public void setMaxHeartbeatIntervalForClass(Map<String, Duration> maxHeartbeatIntervalForClass) {
        this.maxHeartbeatIntervalForClass = maxHeartbeatIntervalForClass;
    }

    /**
     * A class-specific entry wins; otherwise the global interval is used, which may be null and
     * then disables missing checks for that class.
     */
    Duration resolveMaxHeartbeatIntervalForClass(final String agentClass) {
        // apply class-specific override or the default heartbeat interval threshold
        return maxHeartbeatIntervalForClass.getOrDefault(agentClass, maxHeartbeatInterval);
    }

}
