package com.lemon.faceu.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

/**
 * The file holds no video track.
 */
public class NoVideoTrackException extends FrameLoadException {
    public NoVideoTrackException(String filePath) {
        super(filePath, "no video track");
    }
}
