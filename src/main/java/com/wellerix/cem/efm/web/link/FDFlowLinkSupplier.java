/*
 * Builds links to single flows for resource references whose type matches FDFlow's simple name,
 * using the URI template of FDFlowResource.getFlow. References that are null, have no id or name
 * another type get null instead.
 */
package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.model.ResourceReference;
import com.wellerix.cem.efm.model.flow.FDFlow;
import com.wellerix.cem.efm.web.api.FDFlowResource;

import javax.ws.rs.core.Link;
import javax.ws.rs.core.UriBuilder;

public class FDFlowLinkSupplier implements LinkSupplier {
    private final String typeName;
    private final UriBuilder uriBuilder;

    public FDFlowLinkSupplier() {
        this.typeName = FDFlow.class.getSimpleName();
        this.uriBuilder = UriBuilder.fromMethod(FDFlowResource.class, "getFlow");
    }

    @Override
    public String getType() {
        return typeName;
    }

    @Override
    public Link.Builder generateLinkBuilder(ResourceReference resourceReference) {
        // The type check ignores case, so a reference typed "fdflow" still gets a link.
        if (resourceReference == null || resourceReference.getId() == null || !this.typeName.equalsIgnoreCase(resourceReference.getType())) {
            return null;
        }

        return Link.fromUriBuilder(uriBuilder)
                .type(typeName)
                .title(resourceReference.getId());
    }
}
