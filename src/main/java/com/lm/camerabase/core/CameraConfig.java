package com.lm.camerabase.core;

import com.lm.camerabase.common.provider.BooleanProvider;
import com.lm.camerabase.common.provider.StringProvider;

/**
 * Device switches for the camera layer. The static ones are copied once from the server device
 * info; the instance providers (AppContextProvider.getConfig()) are read on every use.
 */
public class CameraConfig {
    /** Face model the app-wide face processor is built for. */
    public static int FACE_TYPE = 0;
    public static boolean forcePortrait;
    public static boolean forbidPboReader;
    public static boolean useSurfaceTexturePreview;
    public static boolean supportCameraV2;
    public static BooleanProvider zsdMtkEnabled;
    public static StringProvider zsdUnsupportedPlatforms;

    public BooleanProvider previewBufferOpt;
    public BooleanProvider rgbDecode;
    public BooleanProvider tjCompressV2;
}
