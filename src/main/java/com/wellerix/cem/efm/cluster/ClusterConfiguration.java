/*
 * Builds the one Hazelcast Config bean for the application, either from an XML file when
 * clustering is on or as an in-process standalone setup when it is off. Both modes register caches
 * and maps under the same names. Clustered mode also adds split-brain protection and chooses
 * backup behavior per map. After the mode-specific build, hazelcastConfig applies shared
 * overrides: logging, phone-home, CP subsystem, metrics and serialization. Each
 * HazelcastClusterConfigurer bean runs last, so it can change anything set here.
 */
package com.wellerix.cem.efm.cluster;

import com.hazelcast.config.CacheSimpleConfig;
import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.config.Config;
import com.hazelcast.config.EvictionConfig;
import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.FileSystemXmlConfig;
import com.hazelcast.config.InMemoryFormat;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MaxSizePolicy;
import com.hazelcast.config.MetricsConfig;
import com.hazelcast.config.MetricsJmxConfig;
import com.hazelcast.config.MetricsManagementCenterConfig;
import com.hazelcast.config.SerializationConfig;
import com.hazelcast.config.SplitBrainProtectionConfig;
import com.hazelcast.config.UrlXmlConfig;
import com.hazelcast.config.cp.CPSubsystemConfig;
import com.hazelcast.config.cp.FencedLockConfig;
import com.hazelcast.splitbrainprotection.SplitBrainProtectionOn;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configures the cluster. When clustering is enabled, it uses the configured Hazelcast xml configuration file.
 * When clustering is not enabled it provides configuration for itself as a single node cluster.
 */
@Configuration
public class ClusterConfiguration {

    private static final Logger log = LoggerFactory.getLogger(ClusterConfiguration.class);

    /**
     * The cluster-mode split-brain protection config is registered under this key, and caches and
     * maps point to it by the same string. Standalone mode registers no protection and sets no
     * reference.
     */
    public static final String SPLIT_BRAIN_PROTECTION_NAME = "efm-split-brain-protection";

    /**
     * Used only in getCacheConfigs, where it becomes the creation-based expiry of operation-cache.
     * With the 3m default, that is 180000 ms.
     */
    @Value("${efm.cache.ttl:3m}")
    private final Duration cacheTtl = Duration.ofMinutes(3);

    /**
     * Picks the build path from ClusterProperties.isEnabled, then applies overrides that must win
     * over both paths, including anything loaded from the XML file. The setters used after the
     * branch replace whole sections. As a result, CP subsystem, metrics and serialization settings
     * in the XML file do not survive.
     */
    @Bean
    @Autowired
    public Config hazelcastConfig(final ClusterProperties clusterProperties, final List<HazelcastClusterConfigurer> clusterConfigurers) throws IOException {
        final Config config;
        if (clusterProperties.isEnabled()) {
            config = generateClusterConfig(clusterProperties);
        } else {
            config = generateStandaloneConfig(clusterProperties);
        }

        // Override certain settings
        config.setProperty("hazelcast.logging.type", "slf4j");
        // Hazelcast logs go through slf4j, and the usage-reporting call home is turned off.
        config.setProperty("hazelcast.phone.home.enabled", "false");

        // CP Subsystem config
        config.setCPSubsystemConfig(getCPSubsystemConfig(clusterProperties));

        // Metrics config
        config.setMetricsConfig(getMetricsConfig());

        // Turns on shared-object handling for Java-serialized values. Because this replaces the
        // serialization section, any serializers declared in the XML file are dropped.
        config.setSerializationConfig(getSharedSerializationConfig());

        // Configurers run in list order against the finished config, so a later configurer sees
        // and can undo earlier changes.
        if (clusterConfigurers != null) {
            clusterConfigurers.forEach(c -> c.configure(config));
        }

        return config;
    }

    /**
     * No split-brain protection, backup counts or in-memory formats are set here, so every map
     * uses Hazelcast defaults. Only the names matter, so that code looking up these maps finds the
     * same names in both modes.
     */
    private Config generateStandaloneConfig(final ClusterProperties clusterProperties) {
        final Config config = new Config();

        // In standalone mode this rather holds a place so components can initialize.
        config.setInstanceName("efm-standalone-instance");
        // This name differs from the clustered name "efm-cluster", so a standalone node cannot
        // join a clustered one under the same cluster name.
        config.setClusterName("efm-in-standalone-mode");

        final CacheSimpleConfig commonCacheConfig = getCommonCacheConfig();
        // Uses the same cache layout as cluster mode but without the split-brain protection name,
        // because no protection config exists in this mode.
        config.setCacheConfigs(getCacheConfigs(commonCacheConfig, clusterProperties));

        MapConfig backgroundTasksMapConfig = new MapConfig("background-tasks-map");
        MapConfig agentMetricsMapConfig = new MapConfig("agent-metrics-map");
        MapConfig eventMapConfig = new MapConfig("event-map");
        MapConfig describeOperationsMapConfig = new MapConfig("describe-operation-map");
        MapConfig heartbeatStorageMapConfig = new MapConfig("heartbeat-storage-map");
        MapConfig revisionMapConfig = new MapConfig("revision-map");
        config.addMapConfig(backgroundTasksMapConfig);
        config.addMapConfig(agentMetricsMapConfig);
        config.addMapConfig(eventMapConfig);
        config.addMapConfig(describeOperationsMapConfig);
        config.addMapConfig(heartbeatStorageMapConfig);
        config.addMapConfig(revisionMapConfig);

        return config;
    }

    /**
     * Loads the Hazelcast xml configuration from a URL, a file system location or the classpath,
     * and adds the split brain protection, cache and map configurations.
     */
    private Config generateClusterConfig(final ClusterProperties clusterProperties) throws IOException {
        final Config config;

        // The location is tried as a URL first, then as an existing file, then as a classpath
        // resource. For example, "file:/opt/hz.xml" loads by URL. "conf/hz.xml" has no protocol,
        // so it loads from disk if the file exists relative to the working directory, otherwise
        // from the classpath.
        String hazelcastConfigFile = clusterProperties.getHazelcastConfigFile();
        if (isUrlValid(hazelcastConfigFile)) {
            config = new UrlXmlConfig(hazelcastConfigFile);
        } else if (isValidFileLocation(hazelcastConfigFile)) {
            config = new FileSystemXmlConfig(hazelcastConfigFile);
        } else {
            // Load the config from the classpath
            config = new ClasspathXmlConfig(hazelcastConfigFile);
        }
        // Set after loading, so a cluster name in the XML file is overridden.
        config.setClusterName("efm-cluster");

        // Configure split brain protection
        final SplitBrainProtectionConfig splitBrainProtectionConfig = getSplitBrainProtectionConfig(clusterProperties);
        Map<String, SplitBrainProtectionConfig> splitBrainProtectionConfigs = new HashMap<>();
        splitBrainProtectionConfigs.put(SPLIT_BRAIN_PROTECTION_NAME, splitBrainProtectionConfig);
        // Replaces every split-brain protection config from the XML file with this single entry.
        config.setSplitBrainProtectionConfigs(splitBrainProtectionConfigs);

        // Configure caches
        final CacheSimpleConfig commonCacheConfig = getCommonCacheConfig();
        // Only this instance gets the protection name. It is shared by device-cache and the other
        // caches that reuse it. operation-cache and agent-cache get fresh instances inside
        // getCacheConfigs, so they carry no split-brain protection name.
        commonCacheConfig.setSplitBrainProtectionName(SPLIT_BRAIN_PROTECTION_NAME);
        // Replaces any cache configs declared in the XML file.
        config.setCacheConfigs(getCacheConfigs(commonCacheConfig, clusterProperties));

        // Configure the shared map used to store the background tasks
        // This uses a synchronous backup count
        MapConfig backgroundTasksMapConfig = new MapConfig("background-tasks-map");
        backgroundTasksMapConfig.setSplitBrainProtectionName(SPLIT_BRAIN_PROTECTION_NAME);
        backgroundTasksMapConfig.setInMemoryFormat(InMemoryFormat.BINARY);
        // One synchronous backup means a write returns only after the backup member has it.
        setSyncBackups(backgroundTasksMapConfig);

        // Configure the shared map used to store the previously reported metrics from agents
        MapConfig agentMetricsMapConfig = new MapConfig("agent-metrics-map");
        agentMetricsMapConfig.setSplitBrainProtectionName(SPLIT_BRAIN_PROTECTION_NAME);
        agentMetricsMapConfig.setInMemoryFormat(InMemoryFormat.BINARY);
        // This uses an asynchronous backup, and backup data may be read
        setAsyncBackups(agentMetricsMapConfig);
        // Reads may be served from the local asynchronous backup copy, which can lag the primary.
        agentMetricsMapConfig.setReadBackupData(true);

        // Configure the shared map used to store efm events
        MapConfig eventMapConfig = new MapConfig("event-map");
        eventMapConfig.setSplitBrainProtectionName(SPLIT_BRAIN_PROTECTION_NAME);
        // Values stored in this map are kept in object form.
        eventMapConfig.setInMemoryFormat(InMemoryFormat.OBJECT);
        // This uses an asynchronous backup
        setAsyncBackups(eventMapConfig);
        // Like agent-metrics-map, backup reads are allowed, so a read may see a slightly older
        // value.
        eventMapConfig.setReadBackupData(true);

        // Configure shared maps for state published in-memory in the cluster

        // Configure the shared map used to store the responses to describe operations
        MapConfig describeOperationsMapConfig = new MapConfig("describe-operation-map");
        describeOperationsMapConfig.setSplitBrainProtectionName(SPLIT_BRAIN_PROTECTION_NAME);
        describeOperationsMapConfig.setInMemoryFormat(InMemoryFormat.BINARY);
        setSyncBackups(describeOperationsMapConfig);

        // Configure the shared map used to store the historical heartbeat information
        MapConfig heartbeatStorageMapConfig = new MapConfig("heartbeat-storage-map");
        heartbeatStorageMapConfig.setSplitBrainProtectionName(SPLIT_BRAIN_PROTECTION_NAME);
        // In-memory format is left at the Hazelcast default, unlike the other maps here.
        setAsyncBackups(heartbeatStorageMapConfig);
        heartbeatStorageMapConfig.setReadBackupData(true);

        // Configure the shared map used to store the revision for each object.  Do not use AsyncBackup for this
        MapConfig revisionMapConfig = new MapConfig("revision-map");
        revisionMapConfig.setSplitBrainProtectionName(SPLIT_BRAIN_PROTECTION_NAME);
        setSyncBackups(revisionMapConfig);
        // Reads go only to the primary, and writes wait for the synchronous backup. A revision
        // read therefore reflects the latest completed write.
        revisionMapConfig.setReadBackupData(false);

        // Add map configs to the configuration
        config.addMapConfig(backgroundTasksMapConfig);
        config.addMapConfig(agentMetricsMapConfig);
        config.addMapConfig(eventMapConfig);
        config.addMapConfig(describeOperationsMapConfig);
        config.addMapConfig(heartbeatStorageMapConfig);
        // addMapConfig keys by map name, so an XML map config with one of these names is replaced.
        config.addMapConfig(revisionMapConfig);

        return config;
    }


    /**
     * Collects Hazelcast metrics every 5 seconds, publishes them through JMX, and keeps 5 seconds
     * of them for Management Center.
     */
    private MetricsConfig getMetricsConfig() {
        // Enable metrics collection
        MetricsConfig metricsConfig = new MetricsConfig();
        metricsConfig.setEnabled(true);
        metricsConfig.setCollectionFrequencySeconds(5);

        // Enable JMX
        MetricsJmxConfig metricsJmxConfig = new MetricsJmxConfig();
        metricsJmxConfig.setEnabled(true);
        metricsConfig.setJmxConfig(metricsJmxConfig);

        // Enable Management Center
        MetricsManagementCenterConfig metricsManagementCenterConfig = new MetricsManagementCenterConfig();
        metricsManagementCenterConfig.setEnabled(true);
        metricsManagementCenterConfig.setRetentionSeconds(5);
        metricsConfig.setManagementCenterConfig(metricsManagementCenterConfig);

        return metricsConfig;
    }

    /**
     * Registers ten cache names. Eight of them point to the one commonCacheConfig instance, so a
     * later change to that object affects all eight. operation-cache and agent-cache each get
     * their own instance because they add eviction settings.
     */
    private Map<String, CacheSimpleConfig> getCacheConfigs(CacheSimpleConfig commonCacheConfig, ClusterProperties clusterProperties) {
        Map<String, CacheSimpleConfig> cacheConfigs = new HashMap<>();

        cacheConfigs.put("device-cache", commonCacheConfig);

        // Create a special maxEntryCount entry for the Operation Cache. Using TimedExpiryPolicyFactoryConfig.
        // We also support maxEntryCount counting for the Agent Cache.
        final CacheSimpleConfig operationCacheConfig = getCommonCacheConfig();
        EvictionConfig operationCacheEvictionConfig = new EvictionConfig();
        // Caps operation-cache by entry count. For example, with a limit of 1000, adding entry
        // 1001 triggers eviction, and Hazelcast removes entries it chooses as least recently used.
        operationCacheEvictionConfig.setSize(clusterProperties.getOperationCacheMaxEntryCount());
        operationCacheEvictionConfig.setMaxSizePolicy(MaxSizePolicy.ENTRY_COUNT); // use number of entries / general size
        operationCacheEvictionConfig.setEvictionPolicy(EvictionPolicy.LRU);
        operationCacheConfig.setEvictionConfig(operationCacheEvictionConfig);

        // CREATED expiry counts from when an entry is put. With the 3m default, an entry written
        // at t=0 expires at t=180000 ms even if it is read or updated in between.
        CacheSimpleConfig.ExpiryPolicyFactoryConfig.TimedExpiryPolicyFactoryConfig timedExpirationPolicy = new CacheSimpleConfig.ExpiryPolicyFactoryConfig.TimedExpiryPolicyFactoryConfig(
                CacheSimpleConfig.ExpiryPolicyFactoryConfig.TimedExpiryPolicyFactoryConfig.ExpiryPolicyType.CREATED,
                new CacheSimpleConfig.ExpiryPolicyFactoryConfig.DurationConfig(cacheTtl.toMillis(), TimeUnit.MILLISECONDS));
        CacheSimpleConfig.ExpiryPolicyFactoryConfig expiryPolicyFactory = new CacheSimpleConfig.ExpiryPolicyFactoryConfig(timedExpirationPolicy);
        operationCacheConfig.setExpiryPolicyFactoryConfig(expiryPolicyFactory);
        cacheConfigs.put("operation-cache", operationCacheConfig);


        // Agent Cache have limitation with maximum entry count
        final CacheSimpleConfig agentCacheConfig = getCommonCacheConfig();
        EvictionConfig agentCacheEvictionConfig = new EvictionConfig();
        // agent-cache is bounded by count only and has no expiry policy.
        agentCacheEvictionConfig.setSize(clusterProperties.getAgentCacheMaxEntryCount());
        agentCacheEvictionConfig.setMaxSizePolicy(MaxSizePolicy.ENTRY_COUNT); // use number of entries / general size
        agentCacheEvictionConfig.setEvictionPolicy(EvictionPolicy.LRU);
        agentCacheConfig.setEvictionConfig(agentCacheEvictionConfig);
        cacheConfigs.put("agent-cache", agentCacheConfig);

        cacheConfigs.put("agent-class-cache", commonCacheConfig);
        cacheConfigs.put("agent-manifest-cache", commonCacheConfig);
        cacheConfigs.put("agent-manifest-id-cache", commonCacheConfig);
        cacheConfigs.put("flow-cache", commonCacheConfig);
        cacheConfigs.put("flow-summary-cache", commonCacheConfig);
        cacheConfigs.put("flow-mapping-cache", commonCacheConfig);
        cacheConfigs.put("agent-class-manifest-config-cache", commonCacheConfig);

        return cacheConfigs;
    }

    /**
     * Returns a new instance on each call, so callers may change the result without affecting
     * other caches. Object key and value types place no type restriction on what the caches hold.
     * Management and statistics make cache figures visible through JMX.
     */
    private CacheSimpleConfig getCommonCacheConfig() {
        final CacheSimpleConfig cacheSimpleConfig = new CacheSimpleConfig();
        cacheSimpleConfig.setName("efm-cache-config");
        cacheSimpleConfig.setKeyType(Object.class.getName());
        cacheSimpleConfig.setValueType(Object.class.getName());
        cacheSimpleConfig.setManagementEnabled(true);
        cacheSimpleConfig.setStatisticsEnabled(true);
        cacheSimpleConfig.setInMemoryFormat(InMemoryFormat.BINARY);

        // Disable synchronous backups for all caches, and include an asynchronous backup
        cacheSimpleConfig.setBackupCount(0);
        // One asynchronous backup means a cache write does not wait for the backup member.
        cacheSimpleConfig.setAsyncBackupCount(1);

        return cacheSimpleConfig;
    }

    private SplitBrainProtectionConfig getSplitBrainProtectionConfig(final ClusterProperties clusterProperties) {
        SplitBrainProtectionConfig splitBrainProtectionConfig = new SplitBrainProtectionConfig();
        splitBrainProtectionConfig.setName(SPLIT_BRAIN_PROTECTION_NAME);
        // Enforces a floor of 2 members. A quorum size of 0 or 1 becomes 2, and 3 stays 3. Reads
        // and writes on protected structures are rejected while fewer members are visible.
        splitBrainProtectionConfig.setMinimumClusterSize(Math.max(clusterProperties.getQuorumSize(), 2));
        splitBrainProtectionConfig.setProtectOn(SplitBrainProtectionOn.READ_WRITE);
        return splitBrainProtectionConfig;
    }

    private CPSubsystemConfig getCPSubsystemConfig(final ClusterProperties clusterProperties) {
        final CPSubsystemConfig cpSubsystemConfig = new CPSubsystemConfig();

        // CP subsystem is only enabled when clustered and consistency is enabled
        ClusterProperties.ConsistencyProperties consistencyProperties = clusterProperties.getConsistency();
        // Requires clustering to be enabled, so consistency settings are ignored in standalone
        // mode. A missing consistency section counts as disabled.
        boolean cpEnabled = clusterProperties.isEnabled() && consistencyProperties != null && consistencyProperties.isEnabled();
        if (cpEnabled) {
            cpSubsystemConfig.setCPMemberCount(consistencyProperties.getMemberCount());
            cpSubsystemConfig.setGroupSize(consistencyProperties.getGroupSize());

            // Set the lock acquire limit to 1, so the locks are not reentrant
            final int LOCK_ACQUIRE_LIMIT = 1;
            cpSubsystemConfig.addLockConfig(new FencedLockConfig("agent-class-monitor-lock", LOCK_ACQUIRE_LIMIT));
            cpSubsystemConfig.addLockConfig(new FencedLockConfig("flow-refresh-lock", LOCK_ACQUIRE_LIMIT));
            cpSubsystemConfig.addLockConfig(new FencedLockConfig("missing-agent-monitor-lock", LOCK_ACQUIRE_LIMIT));
            cpSubsystemConfig.addLockConfig(new FencedLockConfig("operation-monitor-lock", LOCK_ACQUIRE_LIMIT));

            cpSubsystemConfig.addLockConfig(new FencedLockConfig("rolling-bulk-operations-lock", LOCK_ACQUIRE_LIMIT));
        } else {
            // CP subsystem disabled
            cpSubsystemConfig.setCPMemberCount(0);
            cpSubsystemConfig.setGroupSize(0);
        }

        return cpSubsystemConfig;
    }

    /**
     * Both helpers set both counts, so the result is exactly one backup of the chosen kind,
     * whatever the map had before.
     */
    private void setAsyncBackups(MapConfig mapConfig) {
        mapConfig.setAsyncBackupCount(1);
        mapConfig.setBackupCount(0);
    }

    private void setSyncBackups(MapConfig mapConfig) {
        mapConfig.setAsyncBackupCount(0);
        mapConfig.setBackupCount(1);
    }

    private SerializationConfig getSharedSerializationConfig() {
        final SerializationConfig serializationConfig = new SerializationConfig();
        serializationConfig.setEnableSharedObject(true);
        return serializationConfig;
    }

    /**
     * Returns true only when the string has a known protocol and also forms a valid URI. "file:/a
     * b.xml" fails the URI step because of the space and falls through to the file check. A plain
     * path has no protocol and returns false.
     */
    private boolean isUrlValid(String url) {
        if (url == null) {
            return false;
        }

        try {
            new URL(url).toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }

    /**
     * Relative paths resolve against the working directory, and a directory also counts as
     * existing.
     */
    private boolean isValidFileLocation(String fileLocation) {
        if (fileLocation == null) {
            return false;
        }
        return new File(fileLocation).exists();
    }
}
