package com.lemon.faceu.common.settings;

/**
 * The app core that callers reach by getCore(): its state (context, new-user and upgrade flags,
 * app and render readiness) is kept by AppSettings, so the core is that instance.
 */
public class FuCore {
    public static AppSettings getCore() {
        return AppSettings.getInstance();
    }
}
