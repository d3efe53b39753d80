/*
 * Extends the component wrapper with a second type parameter: an extension definition describing
 * the component type, such as its properties and allowed values, held alongside the versioned
 * configuration. FDProcessor and FDControllerService bind both type parameters.
 */
package com.wellerix.cem.efm.model.component;

import com.wellerix.cem.efm.model.extension.ExtensionComponent;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import org.apache.nifi.registry.flow.VersionedComponent;

@ApiModel
public class FDExtensionComponent<VC extends VersionedComponent, EC extends ExtensionComponent> extends FDComponent<VC> {

    /**
     * Set by whoever builds the model. The API marks it read-only, so clients receive it but are
     * not expected to send it.
     */
    private EC componentDefinition;

    @ApiModelProperty(value = "The definition of the component including available properties, allowable values, allowed scheduling strategies, input requirements, etc.",
                      readOnly = true)
    public EC getComponentDefinition() {
        return componentDefinition;
    }

    public void setComponentDefinition(EC componentDefinition) {
        this.componentDefinition = componentDefinition;
    }

}
