package com.lm.camerabase.utils;

import android.util.Log;

import com.lm.camerabase.core.AppContextProvider;

/**
 * Log lines of the camera layer: to the logger set in AppContextProvider, else to logcat.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        CameraLogger logger = AppContextProvider.getLogger();
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        CameraLogger logger = AppContextProvider.getLogger();
        if (logger != null) {
            logger.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        CameraLogger logger = AppContextProvider.getLogger();
        if (logger != null) {
            logger.w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        CameraLogger logger = AppContextProvider.getLogger();
        if (logger != null) {
            logger.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        CameraLogger logger = AppContextProvider.getLogger();
        if (logger != null) {
            logger.e(tag, msg, throwable);
        } else {
            Log.e(tag, msg, throwable);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
