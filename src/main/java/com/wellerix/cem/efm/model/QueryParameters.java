package com.wellerix.cem.efm.model;

/**
 * The page a query asks for; a null page number or row count means the default.
 */
public class QueryParameters {

    /**
     * Boxed so null can mean the default; check before unboxing to avoid NullPointerException.
     */
    private final Integer pageNum;
    private final Integer numRows;

    public QueryParameters(Integer pageNum, Integer numRows) {
        this.pageNum = pageNum;
        this.numRows = numRows;
    }

    /**
     * The page number, starting at 0.
     */
    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getNumRows() {
        return numRows;
    }
}
