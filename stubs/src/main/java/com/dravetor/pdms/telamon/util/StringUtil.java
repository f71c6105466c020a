package com.dravetor.pdms.telamon.util;

/**
 * Stand-in for the maker's string helpers, written from this project's callers.
 */
public class StringUtil {

    /**
     * True for null, empty, or a value holding any whitespace.
     */
    public static boolean isNullOrContainsBlank(String value) {
        return value == null || value.isEmpty() || value.chars().anyMatch(Character::isWhitespace);
    }
}
