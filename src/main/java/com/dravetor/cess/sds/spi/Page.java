package com.dravetor.cess.sds.spi;

import lombok.Data;

import java.util.List;

/**
 * One page of a query. The caller sends the page number, size and condition; the server fills the
 * records and the total count of matches.
 */
@Data
public class Page<T, C> {
    /**
     * Starts at 1.
     */
    private Integer pageNum;
    private Integer pageSize;
    private C condition;
    private List<T> records;
    private Long total;
}
