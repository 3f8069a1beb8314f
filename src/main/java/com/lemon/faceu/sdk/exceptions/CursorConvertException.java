package com.lemon.faceu.sdk.exceptions;

/** Thrown when a database row can't be read into its record. */
public class CursorConvertException extends Exception {

    public CursorConvertException(String message) {
        super(message);
    }

    public CursorConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
