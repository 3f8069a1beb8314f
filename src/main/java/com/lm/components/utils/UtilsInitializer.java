package com.lm.components.utils;

import android.content.Context;

/**
 * Gives the component utilities the application context; called once when the app starts.
 */
public final class UtilsInitializer {

    private UtilsInitializer() {
    }

    public static void init(Context context) {
        AppContext.setAppContext(context);
    }
}
