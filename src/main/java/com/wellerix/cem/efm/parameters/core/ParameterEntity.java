package com.wellerix.cem.efm.parameters.core;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * A parameter as stored in its context's PARAMETER table; a sensitive value is stored protected.
 */
@Embeddable
class ParameterEntity {

    /**
     * The name is the key that getParametersMappedByName uses to match parameters.
     */
    @NotBlank
    private String name;

    private String description;

    /**
     * Required: a parameter's sensitivity is fixed when it is added.
     */
    @NotNull
    private Boolean sensitive;

    /**
     * Has no constraint, so a null value passes validation.
     */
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
}
