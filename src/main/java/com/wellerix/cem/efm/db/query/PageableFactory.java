package com.wellerix.cem.efm.db.query;

import com.wellerix.cem.efm.model.QueryParameters;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * Turns query parameters into a page request, using defaults for what they leave out.
 */
public class PageableFactory {

    public static final int DEFAULT_PAGE_NUM = 0;
    public static final int DEFAULT_NUM_ROWS = 20;

    private final int defaultPageNum;
    private final int defaultNumRows;

    /**
     * Defaults are not checked here; a bad default fails only when PageRequest.of is called.
     */
    public PageableFactory(int defaultPageNum, int defaultNumRows) {
        this.defaultPageNum = defaultPageNum;
        this.defaultNumRows = defaultNumRows;
    }

    public static PageableFactory defaultFactory() {
        return new PageableFactory(DEFAULT_PAGE_NUM, DEFAULT_NUM_ROWS);
    }

    /**
     * @throws IllegalArgumentException for a negative page number or fewer than one row
     */
    public Pageable pageableFromQueryParameters(QueryParameters queryParameters) {
        // Each field falls back on its own. Example: only numRows 50 given yields page 0 with 50
        // rows.
        final Integer pageNum = queryParameters == null ? null : queryParameters.getPageNum();
        final Integer numRows = queryParameters == null ? null : queryParameters.getNumRows();
        // Page numbers are zero-based; PageRequest.of throws for a negative page or a size below
        // 1.
        return PageRequest.of(pageNum == null ? defaultPageNum : pageNum, numRows == null ? defaultNumRows : numRows);
    }
}
