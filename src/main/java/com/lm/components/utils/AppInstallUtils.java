package com.lm.components.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Installed-app checks through the PackageManager.
 */
public final class AppInstallUtils {

    private AppInstallUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return StringUtils2.isAppInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** The installed version code of the package, -1 when it is not installed. */
    public static int getAppVersionCode(String packageName) {
        Context context = AppContext.getAppContext();
        if (context == null) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** This app's own version code. */
    public static int getUpdateVersionCode() {
        Context context = AppContext.getAppContext();
        return context == null ? -1 : getAppVersionCode(context.getPackageName());
    }

    public static boolean isIntentAvailable(Intent intent) {
        Context context = AppContext.getAppContext();
        return context != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean launchApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
