/*
 * Swagger-documented data holder that pairs a flow id with the reporting task types for that flow,
 * each entry using the general component type class; fields stay null until set.
 */
package com.wellerix.cem.efm.model.types;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

@ApiModel
public class FDReportingTaskTypes {

    private String flowId;
    private Set<FDComponentType> reportingTasks;

    @ApiModelProperty(value = "The id of the flow for the agent class")
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    @ApiModelProperty(value = "The reporting task types")
    public Set<FDComponentType> getReportingTasks() {
        return reportingTasks;
    }

    /**
     * No copy or null check here: the given set is stored as is.
     */
    public void setReportingTasks(Set<FDComponentType> reportingTasks) {
        this.reportingTasks = reportingTasks;
    }
}
