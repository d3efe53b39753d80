/*
 * Exposes a NiFi registry VersionedFunnel through the generic FDComponent wrapper and adds no
 * members.
 */
package com.wellerix.cem.efm.model.component;

import io.swagger.annotations.ApiModel;

import org.apache.nifi.registry.flow.VersionedFunnel;

@ApiModel
public class FDFunnel extends FDComponent<VersionedFunnel> {

}
