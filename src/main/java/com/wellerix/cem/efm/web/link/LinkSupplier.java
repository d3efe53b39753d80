package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.model.ResourceReference;

import javax.ws.rs.core.Link;

/**
 * Builds links to the resources of one type, named by the type's simple name.
 */
public interface LinkSupplier {

    /**
     * Must equal the simple class name of the model served, because LinkService looks suppliers up
     * by this value. Only one supplier is allowed per type.
     */
    String getType();

    /**
     * A builder whose URI template takes the reference's id, or null when this supplier does not
     * serve the reference.
     */
    Link.Builder generateLinkBuilder(ResourceReference resourceReference);
}
