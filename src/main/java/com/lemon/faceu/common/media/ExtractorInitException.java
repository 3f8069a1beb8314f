/*
 * Load failure for a media source the extractor could not open, keeping the underlying exception
 * beside the path and message.
 */
package com.lemon.faceu.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

public class ExtractorInitException extends FrameLoadException {
    Exception cause;

    public ExtractorInitException(Exception cause, String filePath, String errorMessage) {
        super(filePath, errorMessage);
        this.cause = cause;
    }
}
