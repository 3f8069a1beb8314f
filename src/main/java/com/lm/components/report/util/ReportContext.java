package com.lm.components.report.util;

import android.content.Context;

/**
 * The application context shared by the report component; set at start (and by
 * ReportManager.init).
 */
public final class ReportContext {

    private static volatile Context sContext;

    private ReportContext() {
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
