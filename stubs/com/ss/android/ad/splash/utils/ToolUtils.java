/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): checks that an intent has an app to open it */
package com.ss.android.ad.splash.utils;

import android.content.Context;
import android.content.Intent;

public class ToolUtils {
    public static boolean isInstalledApp(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
