/*
 * Applies a caller-supplied transform to the sensitive property values of a controller service's
 * configuration. It reads the property map and the descriptor map from the wrapped
 * VersionedControllerService. Only values whose descriptor is flagged sensitive are rewritten, and
 * the results are written back into the map returned by getProperties.
 */
package com.wellerix.cem.efm.model.component;

import com.wellerix.cem.efm.model.SensitiveData;
import com.wellerix.cem.efm.model.extension.ControllerServiceDefinition;

import io.swagger.annotations.ApiModel;

import java.util.Map;
import java.util.function.Function;

import org.apache.nifi.registry.flow.VersionedControllerService;
import org.apache.nifi.registry.flow.VersionedPropertyDescriptor;

@ApiModel
public class FDControllerService extends FDExtensionComponent<VersionedControllerService, ControllerServiceDefinition> implements SensitiveData {

    @Override
    public void handleSensitiveData(Function<String, String> sensitiveDataHandler) {
        final Map<String, String> properties = getComponentConfiguration().getProperties();
        final Map<String, VersionedPropertyDescriptor> propertyDescriptorMap = getComponentConfiguration().getPropertyDescriptors();

        // Does nothing when there are no properties or no descriptors, so an unconfigured service
        // passes through untouched.
        if (properties != null && !properties.isEmpty() && propertyDescriptorMap != null) {
            properties.replaceAll((k, v) -> {
                // A property with no matching descriptor keeps its value.
                if (propertyDescriptorMap.containsKey(k)) {
                    final VersionedPropertyDescriptor vpd = propertyDescriptorMap.get(k);
                    // Only sensitive entries go through the handler. For example, a sensitive
                    // password entry takes whatever the handler returns, while every other entry
                    // returns its original value.
                    if (vpd.isSensitive()) {
                        v = sensitiveDataHandler.apply(v);
                    }
                }

                return v;
            });
        }
    }

}
