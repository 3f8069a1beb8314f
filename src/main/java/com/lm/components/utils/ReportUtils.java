package com.lm.components.utils;

import android.content.Context;

public final class ReportUtils {

    private ReportUtils() {
    }

    /** Reports are sent from the app's main process only. */
    public static boolean canReport() {
        Context context = AppContext.getAppContext();
        return context != null && StringUtils2.isCurrentProcess(context, context.getPackageName());
    }
}
