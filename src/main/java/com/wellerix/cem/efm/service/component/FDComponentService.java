/*
 * Generic create, read, update and delete contract for components of a flow design, where every
 * call is scoped by the flow design id.
 */
package com.wellerix.cem.efm.service.component;

import com.wellerix.cem.efm.model.component.FDComponent;

import org.apache.nifi.registry.flow.VersionedComponent;

public interface FDComponentService<VC extends VersionedComponent, FDC extends FDComponent<VC>> {

    FDC create(String flowDesignId, String parentProcessGroupId, VC component);

    FDC get(String flowDesignId, String componentId);

    /**
     * Takes no component id, so the component to change is identified by the passed component
     * itself.
     */
    FDC update(String flowDesignId, VC component);

    void delete(String flowDesignId, String componentId);

}
