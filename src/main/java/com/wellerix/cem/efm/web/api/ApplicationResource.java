package com.wellerix.cem.efm.web.api;

import java.net.URI;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

/**
 * Base of the REST resources: the request's URI information and URIs under the API's base URI.
 */
public abstract class ApplicationResource {

    @Context
    protected UriInfo uriInfo;

    protected URI getBaseUri() {
        return uriInfo.getBaseUri();
    }

    /**
     * The URI made of the base URI and these path segments, each encoded as one segment.
     */
    protected URI getUri(String... segments) {
        // Each value is encoded as one segment, so a slash becomes %2F rather than a new level;
        // getUri("flows", "a/b") ends in flows/a%2Fb.
        return uriInfo.getBaseUriBuilder().segment(segments).build();
    }
}
