/*
 * Pairs a publish event with the flow content stored for it; StandardFDServiceFacade.getFlow fills
 * both fields, and flowContent stays null when no content is found for the event.
 */
package com.wellerix.cem.efm.model.flow;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import org.apache.nifi.registry.flow.VersionedProcessGroup;

/**
 * A designer flow as last published: the publish event and the flow content it holds.
 */
@ApiModel
public class FDFlow {

    /**
     * Its identifier is the key used to look up flowContent.
     */
    @ApiModelProperty("The latest publish event of the flow")
    private FDFlowEvent flowEvent;

    @ApiModelProperty("The flow content")
    private VersionedProcessGroup flowContent;

    public FDFlowEvent getFlowEvent() {
        return flowEvent;
    }

    public void setFlowEvent(FDFlowEvent flowEvent) {
        this.flowEvent = flowEvent;
    }

    public VersionedProcessGroup getFlowContent() {
        return flowContent;
    }

    public void setFlowContent(VersionedProcessGroup flowContent) {
        this.flowContent = flowContent;
    }
}
