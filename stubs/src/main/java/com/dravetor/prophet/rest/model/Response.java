package com.dravetor.prophet.rest.model;

import lombok.Data;

/**
 * Stand-in for the maker's REST envelope, written from this project's callers: every answer of the
 * data server carries a code, a message and the data the call asked for.
 */
@Data
public class Response<T> {
    private Integer code;
    private String message;
    private T data;
}
