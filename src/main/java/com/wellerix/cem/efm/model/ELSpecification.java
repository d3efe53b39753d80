/*
 * Bean pairing a specification key with a map of ELOperation entries keyed by operation name.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * An extension language description class.
 */
@ApiModel
public class ELSpecification {

    /**
     * The documented format is agent type and version joined by a hyphen, and the setter does not
     * check it.
     */
    private String specificationKey;
    /**
     * Stored and returned as the same map reference with no copy or null default, so changes made
     * through getOperations alter this specification.
     */
    private Map<String, ELOperation> operations;

    @ApiModelProperty("The key for the specification in the format '<agent-type>-<version>'")
    public String getSpecificationKey() {
        return specificationKey;
    }

    public void setSpecificationKey(String specificationKey) {
        this.specificationKey = specificationKey;
    }

    @ApiModelProperty("The available operations for the given specification where the key is the operation name")
    public Map<String, ELOperation> getOperations() {
        return operations;
    }

    public void setOperations(Map<String, ELOperation> operations) {
        this.operations = operations;
    }
}
