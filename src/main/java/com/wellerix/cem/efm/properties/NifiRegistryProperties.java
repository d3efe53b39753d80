package com.wellerix.cem.efm.properties;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Settings bound under "efm.nifi.registry"; integration stays off unless enabled is set to true.
 */
@Component
@ConfigurationProperties("efm.nifi.registry")
public class NifiRegistryProperties {

    /**
     * Used when no refresh interval is configured, so agents' flows are re-read once a minute.
     */
    private static final Duration DEFAULT_REFRESH_INTERVAL = Duration.ofMinutes(1L);

    /**
     * A boolean to control whether a NiFi-Registry integration is enabled or not.
     */
    private boolean enabled = false;

    /**
     * The URL of the NiFi-Registry to use, this will be something
     * like http://my-host:18080/nifi-registry
     */
    private String url;

    /**
     * Optionally, the desired bucketId that the agents bucket
     * should belong to. If neither bucketId or bucketName is provided,
     * then an error will occur if more than one bucket exists in the registry.
     */
    private String bucketId;

    /**
     * Optionally, the desired bucketName that the agents bucket
     * should belong to. If neither bucketId or bucketName is provided,
     * then an error will occur if more than one bucket exists in the registry.
     */
    private String bucketName;

    /**
     * How often flows are refreshed from the registry; a configured value replaces the one-minute
     * default.
     */
    private Duration flowRefreshInterval = DEFAULT_REFRESH_INTERVAL;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public Duration getFlowRefreshInterval() {
        return flowRefreshInterval;
    }

    public void setFlowRefreshInterval(Duration flowRefreshInterval) {
        this.flowRefreshInterval = flowRefreshInterval;
    }

    @Override
    public String toString() {
        return "NifiRegistryProperties{" +
                "enabled=" + enabled +
                ", url='" + url + '\'' +
                ", bucketId='" + bucketId + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", flowRefreshInterval=" + flowRefreshInterval +
                '}';
    }
}
