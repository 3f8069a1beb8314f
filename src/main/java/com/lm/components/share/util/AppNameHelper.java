/*
 * Returns the app's display label and caches it in a static field after the first successful
 * lookup.
 */
package com.lm.components.share.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppNameHelper {
    private static String appName;

    public static String getAppName(Context context) {
        // An empty or unset cache falls through to a lookup, so a failed lookup is tried again on
        // the next call.
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
