package com.lm.camerabase.config;

import com.lm.camerabase.common.provider.ValueProvider;

/**
 * The camera core's switches that the remote config sets (CdnConfigRequester).
 */
public class CommonConfigs {
    private static final CommonConfigs INSTANCE = new CommonConfigs();

    /** Whether frames are decoded to RGB: a Boolean. */
    public ValueProvider rgbDecodeProvider;

    public static CommonConfigs getInstance() {
        return INSTANCE;
    }
}
