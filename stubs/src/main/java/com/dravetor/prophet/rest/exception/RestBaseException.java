package com.dravetor.prophet.rest.exception;

/**
 * Stand-in for the maker's REST failure, written from this project's callers: thrown when a call
 * fails, with the HTTP status (0 when no answer came) and the body the server sent.
 */
public class RestBaseException extends RuntimeException {

    private final int status;

    private final String body;

    public RestBaseException(int status, String body, Throwable cause) {
        super(String.format("HTTP %d: %s", status, body), cause);
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
