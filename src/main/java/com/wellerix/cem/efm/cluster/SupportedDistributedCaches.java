/*
 * Only string constants live here. Each value is a distinct lowercase, hyphenated name ending in
 * "-cache", so changing a value changes the cache name that any code using the constant refers to.
 */
package com.wellerix.cem.efm.cluster;

/**
 * List of known caches that should be supported across all implementations
 * of the {@link DistributedCacheService}.
 */
public final class SupportedDistributedCaches {

    public static final String DEVICE_CACHE = "device-cache";
    public static final String AGENT_CACHE = "agent-cache";
    public static final String AGENT_CLASS_CACHE = "agent-class-cache";
    public static final String AGENT_MANIFEST_CACHE = "agent-manifest-cache";
    public static final String AGENT_MANIFEST_ID_CACHE = "agent-manifest-id-cache";
    public static final String FLOW_CACHE = "flow-cache";
    public static final String FLOW_MAPPING_CACHE = "flow-mapping-cache";
    public static final String FLOW_SUMMARY_CACHE = "flow-summary-cache";
    public static final String OPERATION_CACHE = "operation-cache";
    public static final String AGENT_CLASS_MANIFEST_CONFIG_CACHE = "agent-class-manifest-config-cache";


    /**
     * The private constructor stops the class from being created, since it only holds constants.
     */
    private SupportedDistributedCaches(){}

}
