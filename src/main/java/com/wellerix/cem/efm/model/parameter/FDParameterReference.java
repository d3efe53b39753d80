/*
 * Value object linking a parameter name to the id of a component that references it. Equality and
 * hash code use both fields, which lets FDParameterUsage keep references in a HashSet without
 * duplicates. The two-argument constructor rejects blank values, while the no-argument constructor
 * and the fluent setters do not check anything.
 */
package com.wellerix.cem.efm.model.parameter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@ApiModel
public class FDParameterReference {

    @NotBlank
    @ApiModelProperty(value = "The name of the parameter that is referenced")
    private String parameter;

    @NotBlank
    @ApiModelProperty(value = "The id of the component referencing the parameter")
    private String componentId;

    public FDParameterReference() {

    }

    public FDParameterReference(@NotBlank final String parameter, @NotBlank final String componentId) {
        // isAnyBlank treats null, empty and whitespace-only strings as blank, so a call such as
        // ("port", " ") throws before either field is set.
        if(StringUtils.isAnyBlank(parameter, componentId)) {
            throw new IllegalArgumentException("All arguments must be non-blank");
        }

        this.parameter = parameter;
        this.componentId = componentId;
    }

    public String getParameter() {
        return parameter;
    }

    /**
     * Fluent setter with no blank check. It changes a field used by hashCode, so a reference
     * already stored in a hash set should not be changed this way.
     */
    public FDParameterReference parameter(final String parameter) {
        this.parameter = parameter;
        return this;
    }

    public String getComponentId() {
        return componentId;
    }

    public FDParameterReference componentId(final String componentId) {
        this.componentId = componentId;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a plain
        // FDParameterReference, even with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        final FDParameterReference that = (FDParameterReference) o;
        return new EqualsBuilder()
                .append(parameter, that.parameter)
                .append(componentId, that.componentId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // 17 and 37 are the builder's odd seed and multiplier. Both fields feed in, matching
        // equals, so equal references always hash alike.
        return new HashCodeBuilder(17, 37)
                .append(parameter)
                .append(componentId)
                .toHashCode();
    }


}
