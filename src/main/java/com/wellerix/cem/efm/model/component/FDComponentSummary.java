/*
 * Bean holding a component identifier, with equality and hash based only on that identifier.
 */
package com.wellerix.cem.efm.model.component;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Identifies a component of a flow design; two summaries with the same identifier are equal.
 */
@ApiModel
public class FDComponentSummary {

    private String identifier;

    @ApiModelProperty(value = "The id of the component")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain summary even
        // with the same identifier.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(identifier, ((FDComponentSummary) o).identifier);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null identifier, matching equals, which treats two null
        // identifiers as equal.
        return Objects.hashCode(identifier);
    }
}
