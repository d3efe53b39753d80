/*
 * Read-only description of one page: once the constructor sets page size, zero-based page number,
 * total elements and total pages, no method changes them.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Size and position of one page in the whole result.
 */
@ApiModel
public class PageMetadata {

    @ApiModelProperty("The number of elements a page holds")
    private int size;

    @ApiModelProperty("The number of this page, starting at 0")
    private int number;

    @ApiModelProperty("The number of elements in all pages")
    private long totalElements;

    @ApiModelProperty("The number of pages")
    private int totalPages;

    /**
     * Stores the values as given without checking them against each other, so the caller supplies
     * a consistent totalPages, e.g. size 20 and 45 elements give 3 pages.
     */
    public PageMetadata(int size, int number, long totalElements, int totalPages) {
        this.size = size;
        this.number = number;
        this.totalElements = totalElements;
        this.totalPages = totalPages;
    }

    public int getSize() {
        return size;
    }

    public int getNumber() {
        return number;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
