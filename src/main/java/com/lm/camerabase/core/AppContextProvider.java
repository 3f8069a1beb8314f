package com.lm.camerabase.core;

import android.content.Context;

import com.lm.camerabase.utils.CameraLogger;
import com.lm.camerabase.utils.ExceptionHandler;

/**
 * The application context, loggers and switches of the camera layer, set once at start
 * (CameraLogModule) and read from anywhere.
 */
public class AppContextProvider {
    private static final AppContextProvider sInstance = new AppContextProvider();
    private static final CameraConfig sConfig = new CameraConfig();

    private static Context sContext;
    private static CameraLogger sLogger;
    private static CameraLogger sReportLogger;
    private static ExceptionHandler sExceptionHandler;

    public static volatile boolean isAppBackground = false;

    public boolean newPreviewSizeCalcEnabled = false;

    public static AppContextProvider getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static CameraConfig getConfig() {
        return sConfig;
    }

    public static void setLogger(CameraLogger logger) {
        sLogger = logger;
    }

    public static CameraLogger getLogger() {
        return sLogger;
    }

    public static void setReportLogger(CameraLogger reportLogger, ExceptionHandler handler) {
        sReportLogger = reportLogger;
        sExceptionHandler = handler;
    }

    public static CameraLogger getReportLogger() {
        return sReportLogger;
    }

    public static ExceptionHandler getExceptionHandler() {
        return sExceptionHandler;
    }
}
