package com.ss.android.chat.upload.api;

/**
 * A request that got no usable answer.
 */
public class NetworkError extends Exception {
    public NetworkError(String message) {
        super(message);
    }
}
