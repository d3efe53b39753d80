/*
 * Wraps a single FDVersionInfo so a response can still be an object when no version info exists.
 * No validation is applied to the field.
 */
package com.wellerix.cem.efm.model.flow;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class FDVersionInfoResult {

    private FDVersionInfo versionInfo;

    @ApiModelProperty("The version info which will be null when the flow has not been published yet.")
    public FDVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(FDVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

}
