/*
 * Binds the generic component contract to NiFi versioned remote process groups, adding no
 * operations of its own.
 */
package com.wellerix.cem.efm.service.component;

import com.wellerix.cem.efm.model.component.FDRemoteProcessGroup;

import org.apache.nifi.registry.flow.VersionedRemoteProcessGroup;

public interface FDRemoteProcessGroupService extends FDComponentService<VersionedRemoteProcessGroup, FDRemoteProcessGroup> {

}
