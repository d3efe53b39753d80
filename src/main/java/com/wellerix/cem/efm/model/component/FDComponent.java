/*
 * Generic bean holding one component's versioned configuration, typed by VC, which must extend the
 * registry's VersionedComponent; the getter and setter store and return that object unchanged.
 */
package com.wellerix.cem.efm.model.component;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import org.apache.nifi.registry.flow.VersionedComponent;

/**
 * A component of a flow design, wrapping its versioned configuration.
 */
@ApiModel
public class FDComponent<VC extends VersionedComponent> {

    private VC componentConfiguration;

    @ApiModelProperty(value = "The configuration of the component")
    public VC getComponentConfiguration() {
        return componentConfiguration;
    }

    public void setComponentConfiguration(VC componentConfiguration) {
        this.componentConfiguration = componentConfiguration;
    }

}
