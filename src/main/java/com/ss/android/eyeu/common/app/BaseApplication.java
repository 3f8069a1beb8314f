/*
 * Application base that runs the platform onCreate only when the plugin_available_flag preference
 * in app_setting is true, defaulting to true when unset.
 */
package com.ss.android.eyeu.common.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.ss.android.common.AppContext;

/**
 * Base Application implementation.
 */
public abstract class BaseApplication extends Application implements AppContext {

    protected static BaseApplication instance;

    /**
     * Returns the static field, null until a subclass assigns it.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        SharedPreferences prefs = getSharedPreferences("app_setting", MODE_PRIVATE);
        boolean pluginAvailable = prefs.getBoolean("plugin_available_flag", true);
        if (pluginAvailable) {
            super.onCreate();
        }
    }
}
