/*
 * Enumerates kinds of flow events: three for component changes and two for publishing or importing
 * a whole flow. Each carries a human-readable label returned by getDescription.
 */
package com.wellerix.cem.efm.model.flow;

public enum FDFlowEventType {

    COMPONENT_ADDED("Component Added"),
    COMPONENT_MODIFIED("Component Modified"),
    COMPONENT_REMOVED("Component Removed"),

    FLOW_PUBLISHED("Flow Published"),
    FLOW_IMPORTED("Flow Imported");


    private final String description;

    FDFlowEventType(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
