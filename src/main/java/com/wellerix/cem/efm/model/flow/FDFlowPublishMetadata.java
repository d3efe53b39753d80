/*
 * Holds the optional comments a client supplies when publishing a flow version. The field is a
 * plain string with no validation, so null is allowed.
 */
package com.wellerix.cem.efm.model.flow;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class FDFlowPublishMetadata {

    private String comments;

    @ApiModelProperty(value = "The comments for the version of the flow that will be published")
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
