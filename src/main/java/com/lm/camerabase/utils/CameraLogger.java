package com.lm.camerabase.utils;

/**
 * Where the camera layer's log lines go; set through AppContextProvider.setLogger.
 */
public interface CameraLogger {
    void d(String tag, String msg, Object... args);

    void i(String tag, String msg, Object... args);

    void w(String tag, String msg, Object... args);

    void e(String tag, String msg, Object... args);

    void e(String tag, String msg, Throwable throwable);
}
