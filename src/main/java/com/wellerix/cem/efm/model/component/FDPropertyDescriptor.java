/*
 * Carries a single extension PropertyDescriptor as an API model, with a plain getter and setter
 * and no other state.
 */
package com.wellerix.cem.efm.model.component;

import com.wellerix.cem.efm.model.extension.PropertyDescriptor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class FDPropertyDescriptor {

    /**
     * Null until set, and nothing here validates it.
     */
    private PropertyDescriptor propertyDescriptor;

    @ApiModelProperty(value = "The property descriptor")
    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    public void setPropertyDescriptor(PropertyDescriptor propertyDescriptor) {
        this.propertyDescriptor = propertyDescriptor;
    }

}
