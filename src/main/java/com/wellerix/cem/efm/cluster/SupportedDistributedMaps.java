package com.wellerix.cem.efm.cluster;

/**
 * List of known distributed maps that should be supported across all implementations
 * of the {@link DistributedMapService}.
 */
public final class SupportedDistributedMaps {

    // General map used to track the status of background tasks that get triggered in the application
    public static final String BACKGROUND_TASKS_MAP = "background-tasks-map";

    // Distributed map that is used to collect diagnostic information in an asynchronous way
    public static final String AGENT_METRICS_MAP = "agent-metrics-map";

    // Event Manager requires a persisted event store that can be shared between cluster nodes
    public static final String EVENT_MAP_NAME = "event-map";

    // Map that maintains metrics related to a Describe Operation
    public static final String DESCRIBE_OPERATION_MAP = "describe-operation-map";

    // Map that is used by the agent heartbeat storage classes
    public static final String HEARTBEAT_STORAGE_MAP = "heartbeat-storage-map";

    // Cluster-level object for RevisionManager implementations
    public static final String REVISION_MAP = "revision-map";

    /**
     * Constants holder only; the names must match across all map implementations and nodes.
     */
    private SupportedDistributedMaps(){}

}
