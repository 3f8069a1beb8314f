/*
 * Stand-in for the face-detection library's (cvlib, native, not served) Java config: the switches
 * that the app sets at start and the detector reads.
 */
package com.lm.cvlib;

public class CvlibConfig {

    public static volatile boolean useFastFaceMode;

    public static volatile boolean useSmallMatting;
}
