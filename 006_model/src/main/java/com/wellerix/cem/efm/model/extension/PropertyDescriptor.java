package com.wellerix.cem.efm.model.extension;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import org.apache.nifi.registry.extension.component.manifest.AllowableValue;

/**
 * A property of an extension type: its name, whether it is required or sensitive, and the values
 * it allows (null when any value is allowed).
 */
@ApiModel
public class PropertyDescriptor {

    private String name;
    private String description;
    private boolean required;
    private boolean sensitive;
    private List<AllowableValue> allowableValues;

    @ApiModelProperty(value = "The name of the property")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(value = "The description of the property")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ApiModelProperty(value = "Whether the property is required")
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @ApiModelProperty(value = "Whether the property is sensitive")
    public boolean isSensitive() {
        return sensitive;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    @ApiModelProperty(value = "The allowable values of the property, null when any value is allowed")
    public List<AllowableValue> getAllowableValues() {
        return allowableValues;
    }

    public void setAllowableValues(List<AllowableValue> allowableValues) {
        this.allowableValues = allowableValues;
    }
}
