package com.lm.components.utils;

import android.content.Context;

/**
 * Holds the application context for the component utilities; set once by UtilsInitializer.
 */
public final class AppContext {

    private static Context sContext;

    private AppContext() {
    }

    static void setAppContext(Context context) {
        // during the Application's attachBaseContext its application context is not set yet
        sContext = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
