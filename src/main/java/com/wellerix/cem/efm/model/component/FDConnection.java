/*
 * Exposes a NiFi registry VersionedConnection through the generic FDComponent wrapper and adds no
 * members of its own.
 */
package com.wellerix.cem.efm.model.component;

import io.swagger.annotations.ApiModel;

import org.apache.nifi.registry.flow.VersionedConnection;

@ApiModel
public class FDConnection extends FDComponent<VersionedConnection> {

}
