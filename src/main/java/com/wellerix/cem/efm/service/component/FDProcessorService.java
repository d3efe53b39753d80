/*
 * Extends the generic component contract for processors with lookups of the available processor
 * types, one property's descriptor by name, and the extension definition behind a versioned
 * processor.
 */
package com.wellerix.cem.efm.service.component;

import com.wellerix.cem.efm.model.component.FDProcessor;
import com.wellerix.cem.efm.model.component.FDPropertyDescriptor;
import com.wellerix.cem.efm.model.extension.ProcessorDefinition;
import com.wellerix.cem.efm.model.types.FDComponentTypes;

import org.apache.nifi.registry.flow.VersionedProcessor;

public interface FDProcessorService extends FDComponentService<VersionedProcessor, FDProcessor> {

    FDComponentTypes getProcessorTypes(String flowDesignId);

    FDPropertyDescriptor getPropertyDescriptor(String flowDesignId, String processorId, String propertyName);

    ProcessorDefinition getComponentDefinition(String flowDesignId, VersionedProcessor vp);

}
