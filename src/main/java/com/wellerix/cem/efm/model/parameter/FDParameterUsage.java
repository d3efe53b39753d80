package com.wellerix.cem.efm.model.parameter;

import com.wellerix.cem.efm.model.component.FDComponentSummary;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Both sets start null and are created on the first add. The plain setters may replace them with
 * any value, including null.
 */
@ApiModel
public class FDParameterUsage {

    @ApiModelProperty(value = "Details about the components referencing parameters")
    private Set<FDComponentSummary> components;

    @ApiModelProperty(value = "List of all parameter references")
    private Set<FDParameterReference> references;


    public Set<FDComponentSummary> getComponents() {
        return components;
    }

    public void setComponents(Set<FDComponentSummary> components) {
        this.components = components;
    }

    public Set<FDParameterReference> getReferences() {
        return references;
    }

    public void setReferences(Set<FDParameterReference> references) {
        this.references = references;
    }


    // =================================================
    // Utility methods

    /**
     *
     * @param component - the component to add to this FDParameterUsage, must not be null, and must have a non-blank ID
     * @throws IllegalArgumentException if component is null or component id is blank
     * @return this for method chaining
     */
    public FDParameterUsage addComponent(final FDComponentSummary component) {
        // A non-blank identifier is required because references point at components by this id.
        if(component == null || StringUtils.isBlank(component.getIdentifier())) {
            throw new IllegalArgumentException("Component must not be null and must have a non-blank id");
        }

        if(components == null) {
            // The set is created lazily, so getComponents returns null until a component is added.
            components = new HashSet<>();
        }
        // Duplicates collapse according to FDComponentSummary's equals and hashCode.
        components.add(component);
        return this;
    }

    /**
     *
     * @param reference - the reference to add to this FDParameterUsage, must not be null, and must have both a
     *                  non-blank parameter name and non-blank component id
     * @throws IllegalArgumentException if reference is null or reference's component id or parameter name are blank
     * @return this for method chaining
     */
    public FDParameterUsage addReference(final FDParameterReference reference) {
        if(reference == null || StringUtils.isBlank(reference.getParameter()) || StringUtils.isBlank(reference.getComponentId())) {
            throw new IllegalArgumentException("reference must not be null and must have a non-blank parameter name and component id");
        }

        if(references == null) {
            // The set is created lazily, so getReferences returns null until a reference is added.
            references = new HashSet<>();
        }
        // A repeated parameter and component pair is kept once, since equality covers both fields.
        references.add(reference);
        return this;
    }

    /**
     *
     * @param parameterName - the name of the parameter that will be referenced, must not be blank
     * @param component - the component that references the parameter, must not be null and must have a non-blank id
     * @return this for method chaining
     */
    public FDParameterUsage addUsage(final String parameterName, final FDComponentSummary component) {
        // Adding the component first rejects a null component before its identifier is read. If
        // the reference then fails on a blank name, the component stays recorded.
        addComponent(component);
        addReference(new FDParameterReference(parameterName, component.getIdentifier()));
        return this;
    }
}
