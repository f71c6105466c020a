package com.dravetor.pdms.telamon.util.exception;

/**
 * Stand-in for the maker's error codes, written from this project's callers.
 */
public enum ProphetErrorCode {
    SCHEMA_COLUMN_EMPTY_ERROR,
    SCHEMA_TYPE_NOT_SUPPORT
}
