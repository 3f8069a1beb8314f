package com.lemon.faceu.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

/**
 * The file holds no track at all.
 */
public class NoMediaTrackException extends FrameLoadException {
    public NoMediaTrackException(String filePath) {
        super(filePath, "no media track");
    }
}
