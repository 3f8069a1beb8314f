package com.lemon.faceu.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

/**
 * The device can't decode the file in hardware; players fall back to software decoding.
 */
public class NoAbilityDecodeException extends FrameLoadException {
    public NoAbilityDecodeException(String filePath) {
        super(filePath);
    }
}
