/*
 * Extends the generic component contract for controller services with lookups of the available
 * service types, the services of one process group, a single property's descriptor and the
 * extension definition behind a versioned service.
 */
package com.wellerix.cem.efm.service.component;

import com.wellerix.cem.efm.model.component.FDControllerService;
import com.wellerix.cem.efm.model.component.FDPropertyDescriptor;
import com.wellerix.cem.efm.model.extension.ControllerServiceDefinition;
import com.wellerix.cem.efm.model.types.FDComponentTypes;

import java.util.Set;

import org.apache.nifi.registry.flow.VersionedControllerService;

public interface FDControllerServiceService extends FDComponentService<VersionedControllerService, FDControllerService> {

    FDComponentTypes getControllerServiceTypes(String flowDesignId);

    /**
     * Returns a Set, so callers get no ordering.
     */
    Set<FDControllerService> getForProcessGroup(String flowDesignId, String processGroupId);

    FDPropertyDescriptor getPropertyDescriptor(String flowDesignId, String controllerServiceId, String propertyName);

    ControllerServiceDefinition getComponentDefinition(String flowDesignId, VersionedControllerService vcs);

}
