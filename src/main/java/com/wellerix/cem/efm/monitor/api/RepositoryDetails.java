/*
 * Plain bean identifying one repository for the monitor API by an id and a display name, both
 * strings set through setters without checks.
 */
package com.wellerix.cem.efm.monitor.api;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Identity of one repository: its id and display name.
 */
@ApiModel
public class RepositoryDetails {
    @ApiModelProperty
    private String id;
    @ApiModelProperty
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
