package com.lm.components.utils;

/**
 * Values of device fields put in a request body.
 */
public final class RequestParamUtils {

    private RequestParamUtils() {
    }

    /** Null gives "", other values are trimmed. */
    public static String sanitize(String value) {
        return value == null ? "" : value.trim();
    }
}
