/*
 * Applies a caller-supplied transform to the sensitive property values of a processor's
 * configuration. The logic is the same as in FDControllerService: it looks up each property's
 * descriptor and rewrites only values flagged sensitive, writing the results back into the map
 * returned by getProperties.
 */
package com.wellerix.cem.efm.model.component;

import com.wellerix.cem.efm.model.SensitiveData;
import com.wellerix.cem.efm.model.extension.ProcessorDefinition;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.function.Function;

import org.apache.nifi.registry.flow.VersionedProcessor;
import org.apache.nifi.registry.flow.VersionedPropertyDescriptor;

@ApiModel
public class FDProcessor extends FDExtensionComponent<VersionedProcessor, ProcessorDefinition> implements SensitiveData {

    @Override
    public void handleSensitiveData(Function<String, String> sensitiveDataHandler) {
        final Map<String, String> properties = getComponentConfiguration().getProperties();
        final Map<String, VersionedPropertyDescriptor> propertyDescriptorMap = getComponentConfiguration().getPropertyDescriptors();

        // Skips all work when properties are missing or empty, or when there is no descriptor map.
        if (properties != null && !properties.isEmpty() && propertyDescriptorMap != null) {
            properties.replaceAll((k, v) -> {
                if (propertyDescriptorMap.containsKey(k)) {
                    final VersionedPropertyDescriptor vpd = propertyDescriptorMap.get(k);
                    // A sensitive value is replaced by the handler's result, even if that result
                    // is null. Properties without a descriptor, or with a non-sensitive one, are
                    // returned unchanged.
                    if (vpd.isSensitive()) {
                        v = sensitiveDataHandler.apply(v);
                    }
                }

                return v;
            });
        }
    }
}
