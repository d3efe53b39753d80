package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.model.QueryParameters;

import javax.ws.rs.core.UriBuilder;

/**
 * The page a request asks for and the URI its page links are built on.
 */
public class PaginationContext {

    private final UriBuilder pageLinkUriBuilder;
    private final QueryParameters queryParameters;

    public PaginationContext(UriBuilder pageLinkUriBuilder, QueryParameters queryParameters) {
        this.pageLinkUriBuilder = pageLinkUriBuilder;
        this.queryParameters = queryParameters;
    }

    public QueryParameters getQueryParameters() {
        return queryParameters;
    }

    /**
     * The URI of the given page, keeping the requested number of rows.
     */
    public UriBuilder getPageUriBuilder(int pageNum) {
        // Cloned so that every page link starts from the same base URI; reusing the shared builder
        // would carry one page's number into the next. rows is added only when the request gave
        // it.
        final UriBuilder uriBuilder = pageLinkUriBuilder.clone().replaceQueryParam(Paginator.PAGE_NUM, pageNum);
        return queryParameters.getNumRows() == null ? uriBuilder : uriBuilder.replaceQueryParam(Paginator.ROWS, queryParameters.getNumRows());
    }
}
