package com.wellerix.cem.efm.parameters;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A named set of parameters that flows, agent classes and agents can be mapped to.
 */
@ApiModel
public class ParameterContext implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty("The id of the parameter context")
    private String id;

    @ApiModelProperty("The name of the parameter context")
    private String name;

    /**
     * May be null; overlayParameters treats null as empty.
     */
    @ApiModelProperty("The parameters of the context")
    private Set<Parameter> parameters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(Set<Parameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns this context's parameters with those of the other context laid over them: a
     * parameter of the other context replaces the one of the same name here.
     *
     * @return an unmodifiable set; neither context is changed
     */
    public Set<Parameter> overlayParameters(ParameterContext other) {
        // Keyed by name, and a LinkedHashMap keeps the slot of the first insertion. For example
        // {a, b} overlaid with {b', c} gives [a, b', c]. A null name is a key like any other.
        final Map<String, Parameter> parametersByName = new LinkedHashMap<>();
        if (parameters != null) {
            parameters.forEach(parameter -> parametersByName.put(parameter.getName(), parameter));
        }
        if (other != null && other.getParameters() != null) {
            other.getParameters().forEach(parameter -> parametersByName.put(parameter.getName(), parameter));
        }
        // The set itself is new, but it holds the same Parameter objects as the two contexts.
        return Collections.unmodifiableSet(new LinkedHashSet<>(parametersByName.values()));
    }

    @Override
    public String toString() {
        // Parameters print through Parameter.toString, which leaves out their values.
        return "ParameterContext[id=" + id + ", name=" + name + ", parameters=" + parameters + "]";
    }
}
