package com.lemon.faceu.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

/**
 * Thrown when decoding starts with no track of the file selected.
 */
public class NoConcernedTrackException extends FrameLoadException {
    public NoConcernedTrackException(String filePath) {
        super(filePath, "no track selected");
    }
}
