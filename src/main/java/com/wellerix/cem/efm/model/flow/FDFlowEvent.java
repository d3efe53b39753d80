/*
 * Serializable bean for one event in a designer flow's history: the event id, the flow it belongs
 * to, the event type and the flow revision after the event. StandardFDServiceFacade looks up an
 * event's content by its identifier.
 */
package com.wellerix.cem.efm.model.flow;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * One event in a designer flow's history; the flow's revision after the event identifies its content.
 */
@ApiModel
public class FDFlowEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Key for the event's content, passed to getFlowEventContent.
     */
    @ApiModelProperty("The id of the event")
    private String identifier;

    /**
     * The designer flow's id, separate from identifier, which names this event.
     */
    @ApiModelProperty("The id of the designer flow")
    private String flowIdentifier;

    @ApiModelProperty("The type of the event")
    private FDFlowEventType eventType;

    /**
     * BigInteger, so revisions have no upper bound.
     */
    @ApiModelProperty("The revision of the flow after this event")
    private BigInteger flowRevision;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFlowIdentifier() {
        return flowIdentifier;
    }

    public void setFlowIdentifier(String flowIdentifier) {
        this.flowIdentifier = flowIdentifier;
    }

    public FDFlowEventType getEventType() {
        return eventType;
    }

    public void setEventType(FDFlowEventType eventType) {
        this.eventType = eventType;
    }

    public BigInteger getFlowRevision() {
        return flowRevision;
    }

    public void setFlowRevision(BigInteger flowRevision) {
        this.flowRevision = flowRevision;
    }
}
