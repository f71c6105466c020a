package com.dravetor.pdms.telamon.v1.rest.request;

import lombok.Data;

/**
 * Stand-in for the maker's JDBC request, written from this project's callers: only its source
 * settings, which a serving data's JDBC export extends. No job reads them, so it holds none.
 */
public class JDBCRequest {

    @Data
    public static class JDBCSource {
    }
}
