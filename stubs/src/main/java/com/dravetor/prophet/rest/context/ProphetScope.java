package com.dravetor.prophet.rest.context;

/**
 * Stand-in for the maker's request scope, written from this project's callers: it keeps the key
 * the client was given for the life of the process.
 */
public class ProphetScope {

    private static volatile String permanentKey;

    public static void setPermanentKey(String key) {
        permanentKey = key;
    }
}
