package com.ss.android.chat.sdk.idl;

/**
 * Thrown by the codec with its error code: -2001 encode, -2002 bad request, -2003 decode.
 */
public class CoderException extends Exception {
    private final int code;

    public CoderException(int code) {
        super("coder error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
