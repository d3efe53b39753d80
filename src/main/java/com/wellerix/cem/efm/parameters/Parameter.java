/*
 * Serializable bean for one named parameter with an optional description, a sensitivity flag and a
 * value; toString leaves the value out.
 */
package com.wellerix.cem.efm.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A named value in a parameter context; a sensitive value is stored protected.
 */
@ApiModel
public class Parameter implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty("The name of the parameter")
    private String name;

    @ApiModelProperty("The description of the parameter")
    private String description;

    /**
     * Boxed, so null until set.
     */
    @ApiModelProperty("Whether the value is sensitive")
    private Boolean sensitive;

    @ApiModelProperty("The value of the parameter")
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Jackson detects is-prefixed getters only for primitive boolean by default, so this
     * annotation is what exposes the Boolean as the sensitive property.
     */
    @JsonProperty("sensitive")
    public Boolean isSensitive() {
        return sensitive;
    }

    public void setSensitive(Boolean sensitive) {
        this.sensitive = sensitive;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Prints name and sensitivity only, so logging a parameter never writes its value or
     * description.
     */
    @Override
    public String toString() {
        return "Parameter[name=" + name + ", sensitive=" + sensitive + "]";
    }
}
