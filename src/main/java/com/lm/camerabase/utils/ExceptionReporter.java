package com.lm.camerabase.utils;

import com.lm.camerabase.core.AppContextProvider;

/**
 * Hands a camera-layer exception to the handler set in AppContextProvider; logs it when none is
 * set.
 */
public class ExceptionReporter {

    public static void report(Throwable throwable) {
        ExceptionHandler handler = AppContextProvider.getExceptionHandler();
        if (handler != null) {
            handler.handleException(throwable);
        } else {
            LogUtils.e("ExceptionReporter", String.valueOf(throwable));
        }
    }
}
