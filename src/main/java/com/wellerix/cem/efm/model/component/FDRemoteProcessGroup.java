/*
 * Exposes a NiFi registry VersionedRemoteProcessGroup through the generic FDComponent wrapper and
 * adds no members.
 */
package com.wellerix.cem.efm.model.component;

import io.swagger.annotations.ApiModel;

import org.apache.nifi.registry.flow.VersionedRemoteProcessGroup;

@ApiModel
public class FDRemoteProcessGroup extends FDComponent<VersionedRemoteProcessGroup> {

}
