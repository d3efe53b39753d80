package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.model.QueryParameters;

import javax.ws.rs.core.UriBuilder;

import org.springframework.stereotype.Component;

/**
 * Makes the pagination context of a request for a page.
 */
@Component
public class Paginator {

    public static final String PAGE_NUM = "pageNum";
    public static final String ROWS = "rows";

    /**
     * @param pageLinkUriBuilder the URI of the paged collection, without query parameters
     * @param pageNum the page number, starting at 0; null for the default
     * @param numRows the rows of a page; null for the default
     */
    public PaginationContext createContext(UriBuilder pageLinkUriBuilder, Integer pageNum, Integer numRows) {
        // No checks or defaults are applied here. Nulls and out-of-range values are stored in
        // QueryParameters exactly as given.
        return new PaginationContext(pageLinkUriBuilder, new QueryParameters(pageNum, numRows));
    }
}
