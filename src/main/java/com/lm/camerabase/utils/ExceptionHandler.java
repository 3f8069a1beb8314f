package com.lm.camerabase.utils;

/**
 * Receives the exceptions the camera layer reports through ExceptionReporter.
 */
public interface ExceptionHandler {
    void handleException(Throwable throwable);
}
