/*
 * Unchecked exception for frame loading that records the source it concerns, together with a
 * message, a cause or neither.
 */
package com.lemon.faceu.sdk.media;

public class FrameLoadException extends RuntimeException {

    private String source;

    public FrameLoadException(String source, String message) {
        super(message);
        this.source = source;
    }

    public FrameLoadException(String source, Exception e) {
        super(e);
        this.source = source;
    }

    public FrameLoadException(String source) {
        this.source = source;
    }

}
