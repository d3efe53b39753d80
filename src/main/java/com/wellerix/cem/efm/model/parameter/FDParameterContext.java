/*
 * Extends ParameterContext with usage information describing which components reference which
 * parameters. addUsage merges another usage record into the one held, so usages gathered from
 * several sources accumulate on one context and calls can be chained.
 */
package com.wellerix.cem.efm.model.parameter;

import com.wellerix.cem.efm.parameters.ParameterContext;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class FDParameterContext extends ParameterContext {

    @ApiModelProperty(value = "Information about the usage of parameters in flow components")
    private FDParameterUsage usage;


    // =================================================
    // Getters/Setters


    public FDParameterUsage getUsage() {
        return usage;
    }

    public void setUsage(FDParameterUsage usage) {
        this.usage = usage;
    }

    public FDParameterContext addUsage(FDParameterUsage usage) {
        // Ignores a null usage or one lacking either set. For example, a usage with components but
        // null references is dropped whole.
        if(usage != null && usage.getComponents() != null && usage.getReferences() != null) {
            if(this.usage == null) {
                // The first usage is adopted by reference, not copied, so later merges also change
                // the object that was passed in.
                this.usage = usage;
            } else {
                // addComponent and addReference throw IllegalArgumentException for null entries or
                // blank ids, which stops the merge partway. Duplicates collapse in the underlying
                // sets.
                usage.getComponents().forEach(c -> this.usage.addComponent(c));
                usage.getReferences().forEach(r -> this.usage.addReference(r));
            }
        }
        return this;
    }
}
