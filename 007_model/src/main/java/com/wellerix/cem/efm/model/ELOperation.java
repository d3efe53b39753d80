package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * An operation of an expression language specification.
 */
@ApiModel
public class ELOperation {

    private String name;
    private String description;

    @ApiModelProperty("The name of the operation")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty("The description of the operation")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
