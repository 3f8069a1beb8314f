/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): entry point; one manager, lifecycle handler and UI configuration per process */
package com.ss.android.ad.splash;

import android.content.Context;

public class SplashAdFactory {
    private static SplashAdManager manager;
    private static SplashAdLifecycleHandler lifecycleHandler;
    private static SplashAdUiConfigure uiConfigure;
    private static SplashAdInitServiceBuilder initService;

    public static synchronized void init(Context context, SplashAdInitServiceBuilder builder) {
        initService = builder;
    }

    public static synchronized SplashAdManager getSplashAdManager(Context context) {
        if (manager == null) {
            manager = new SplashAdManager();
        }
        return manager;
    }

    public static synchronized SplashAdLifecycleHandler getSplashAdLifeCycleHandler(Context context) {
        if (lifecycleHandler == null) {
            lifecycleHandler = new SplashAdLifecycleHandler();
        }
        return lifecycleHandler;
    }

    public static synchronized SplashAdUiConfigure getSplashAdUiConfigure(Context context) {
        if (uiConfigure == null) {
            uiConfigure = new SplashAdUiConfigure();
        }
        return uiConfigure;
    }
}
