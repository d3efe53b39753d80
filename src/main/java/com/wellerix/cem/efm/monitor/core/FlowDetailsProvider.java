/*
 * Supplies connection details per flow id; callers here read an empty result as no connections.
 */
package com.wellerix.cem.efm.monitor.core;

import com.wellerix.cem.efm.monitor.api.ConnectionDetails;

import java.util.List;
import java.util.Optional;

interface FlowDetailsProvider {
    Optional<List<ConnectionDetails>> getConnectionDetails(String flowId);
}
