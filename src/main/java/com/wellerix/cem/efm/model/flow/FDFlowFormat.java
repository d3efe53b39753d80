package com.wellerix.cem.efm.model.flow;

/**
 * Describes the formatting of the Flow Definition Document.
 */
public enum FDFlowFormat {
    /**
     * This is the sole constant, so every flow format value is this one.
     */
    JACKSON_JSON_V1
}
