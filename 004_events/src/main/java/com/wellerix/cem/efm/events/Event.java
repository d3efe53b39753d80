package com.wellerix.cem.efm.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Something that happened, identified by its id, with its type (see EventType) and severity.
 */
@ApiModel
public class Event {

    private String id;
    private String eventType;
    private EventSeverity eventSeverity;

    @ApiModelProperty("The id of the event")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty("The type of the event")
    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @ApiModelProperty("The severity of the event")
    public EventSeverity getEventSeverity() {
        return eventSeverity;
    }

    public void setEventSeverity(EventSeverity eventSeverity) {
        this.eventSeverity = eventSeverity;
    }
}
