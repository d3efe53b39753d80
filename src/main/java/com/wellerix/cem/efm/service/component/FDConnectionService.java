/*
 * Binds the generic component contract to NiFi versioned connections, adding no operations.
 */
package com.wellerix.cem.efm.service.component;

import com.wellerix.cem.efm.model.component.FDConnection;

import org.apache.nifi.registry.flow.VersionedConnection;

public interface FDConnectionService extends FDComponentService<VersionedConnection, FDConnection> {

}
