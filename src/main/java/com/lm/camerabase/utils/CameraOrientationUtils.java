package com.lm.camerabase.utils;

/**
 * Device switches for recording and orientation, copied from the server config at start
 * (ConfigModule), and the facing and sensor orientation of the camera opened last.
 */
public class CameraOrientationUtils {
    /**
     * Recorded sizes are aligned to multiples of 16 instead of 2.
     */
    public static volatile boolean alignTo16 = false;
    /**
     * Audio timestamps come from System.nanoTime instead of the uptime clock.
     */
    public static volatile boolean useNanoTime = false;
    public static volatile boolean useGraphicBufferReflection = false;
    public static volatile boolean dumpParams = false;
    public static volatile boolean releaseMode = true;

    public static volatile boolean xiaomiCompat = false;
    public static volatile boolean composeWithSameSize = false;
    public static volatile boolean directionCw = true;
    public static volatile int twelveDegree = 0;

    private static volatile boolean frontCamera = true;
    private static volatile int sensorOrientation = 0;

    public static void setMultipleOf16(boolean multipleOf16) {
        alignTo16 = multipleOf16;
    }

    public static void setSystemTime(boolean systemTime) {
        useNanoTime = systemTime;
    }

    public static void setXiaomiCompat(boolean compat) {
        xiaomiCompat = compat;
    }

    public static void setComposeWithSameSize(boolean sameSize) {
        composeWithSameSize = sameSize;
    }

    public static void setDirectionCw(boolean cw) {
        directionCw = cw;
    }

    public static void setTwelveDegree(int degree) {
        twelveDegree = degree;
    }

    /**
     * Set by the camera device when it opens.
     */
    public static void setCameraInfo(boolean front, int orientation) {
        frontCamera = front;
        sensorOrientation = orientation;
    }

    public static boolean isFrontCamera() {
        return frontCamera;
    }

    public static int getSensorOrientation() {
        return sensorOrientation;
    }
}
