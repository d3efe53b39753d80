package com.wellerix.cem.efm.model.extension;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.apache.nifi.registry.flow.Bundle;

/**
 * The definition of an extension type as an agent manifest describes it: its type, bundle and
 * properties, keyed by property name.
 */
@ApiModel
public class ExtensionComponent {

    private String type;
    private Bundle bundle;
    private String description;
    private Map<String, PropertyDescriptor> propertyDescriptors;

    @ApiModelProperty(value = "The fully qualified type of the extension")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @ApiModelProperty(value = "The bundle that provides the extension")
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @ApiModelProperty(value = "The description of the extension")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ApiModelProperty(value = "The properties of the extension, keyed by name")
    public Map<String, PropertyDescriptor> getPropertyDescriptors() {
        return propertyDescriptors;
    }

    public void setPropertyDescriptors(Map<String, PropertyDescriptor> propertyDescriptors) {
        this.propertyDescriptors = propertyDescriptors;
    }
}
