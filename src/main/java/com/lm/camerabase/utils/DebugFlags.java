package com.lm.camerabase.utils;

/**
 * Debug switches of the camera layer; off in a release build.
 */
public class DebugFlags {
    public static boolean isDebug = false;
}
