package com.lemon.faceu.openglfilter.config;

/**
 * Debug switches of the GL filter and recorder layer (set from the developer console), and the
 * full-screen quad the filters draw with.
 */
public class DebugConfig {
    /**
     * Extra checks and logs.
     */
    public static boolean debugEnabled = false;

    /**
     * Per-frame logs.
     */
    public static boolean verboseEnabled = false;

    /**
     * Time measurements around GL reads.
     */
    public static boolean enableProfile = false;

    /**
     * x, y of the four corners of the full-screen quad, in triangle-strip order.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
}
