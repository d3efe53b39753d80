package com.wellerix.cem.efm.model.types;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import org.apache.nifi.registry.flow.Bundle;

/**
 * A component type available to a flow: its class name and the bundle that provides it. Type and
 * bundle make its identity.
 */
@ApiModel
public class FDComponentType {

    private String type;
    private Bundle bundle;
    private String description;

    @ApiModelProperty(value = "The fully qualified type of the component")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @ApiModelProperty(value = "The bundle that provides the component")
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @ApiModelProperty(value = "The description of the component type")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final FDComponentType that = (FDComponentType) o;
        return Objects.equals(type, that.type) && Objects.equals(bundle, that.bundle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, bundle);
    }
}
