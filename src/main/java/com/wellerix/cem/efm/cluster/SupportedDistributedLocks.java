package com.wellerix.cem.efm.cluster;

/**
 * List of known distributed locks that should be supported across all implementations
 * of the {@link DistributedLockingService}.
 */
public final class SupportedDistributedLocks {

    /**
     * Lock names must match across nodes, or the nodes would not contend for the same lock.
     */
    public static final String AGENT_CLASS_MONITOR_LOCK = "agent-class-monitor-lock";
    public static final String FLOW_REFRESH_LOCK = "flow-refresh-lock";
    public static final String MISSING_AGENT_MONITOR_LOCK = "missing-agent-monitor-lock";
    public static final String OPERATION_MONITOR_LOCK = "operation-monitor-lock";
    public static final String ROLLING_BULK_OPERATIONS_LOCK = "rolling-bulk-operations-lock";

    /**
     * Constants holder only; not meant to be instantiated.
     */
    private SupportedDistributedLocks(){}
}
