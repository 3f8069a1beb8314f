package com.lemon.faceu.openglfilter.core;

import android.content.Context;

/**
 * The application context the filter library reads resources through. FilterResManager.init sets
 * it when the library starts.
 */
public class ContextHolder {
    private static Context sContext;

    static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
