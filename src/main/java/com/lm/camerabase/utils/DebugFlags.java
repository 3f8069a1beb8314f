package com.lm.camerabase.utils;

/**
 * Debug switches of the camera layer; off in a release build.
 */
public class DebugFlags {
    public static boolean isDebug = false;

    /** Texture coordinates of the full frame (triangle strip). */
    public static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
}
