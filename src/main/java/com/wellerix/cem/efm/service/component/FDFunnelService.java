/*
 * Binds the generic component contract to NiFi versioned funnels, adding no operations.
 */
package com.wellerix.cem.efm.service.component;

import com.wellerix.cem.efm.model.component.FDFunnel;

import org.apache.nifi.registry.flow.VersionedFunnel;

public interface FDFunnelService extends FDComponentService<VersionedFunnel, FDFunnel> {

}
