/*
 * Holds, without change after construction, what LinkService needs to build links: the request's
 * UriInfo and an optional pagination context. Instances come only from the Builder. Each build
 * call makes a new context from whatever has been set, so one builder can produce several
 * contexts.
 */
package com.wellerix.cem.efm.web.link;

import javax.ws.rs.core.UriInfo;

/**
 * What links are built from: the request's URI information and, for a page, its pagination.
 */
public class LinkContext {

    private final UriInfo uriInfo;
    private final PaginationContext paginationContext;

    private LinkContext(UriInfo uriInfo, PaginationContext paginationContext) {
        this.uriInfo = uriInfo;
        this.paginationContext = paginationContext;
    }

    /**
     * Leaves the pagination context null, so a page populated with this context gets only a self
     * link and no first, prev, next or last links.
     */
    public static LinkContext fromUriInfo(UriInfo uriInfo) {
        return builder().uriInfo(uriInfo).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public UriInfo getUriInfo() {
        return uriInfo;
    }

    /**
     * Null when the links are not for a page.
     */
    public PaginationContext getPaginationContext() {
        return paginationContext;
    }

    public static class Builder {
        private UriInfo uriInfo;
        private PaginationContext paginationContext;

        public Builder uriInfo(UriInfo uriInfo) {
            this.uriInfo = uriInfo;
            return this;
        }

        public Builder paginationContext(PaginationContext paginationContext) {
            this.paginationContext = paginationContext;
            return this;
        }

        public LinkContext build() {
            return new LinkContext(uriInfo, paginationContext);
        }
    }
}
