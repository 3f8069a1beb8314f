package com.lm.components.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * The system navigation bar: whether the device has one, whether it shows, and its height.
 */
public final class NavigationBarUtils {

    private NavigationBarUtils() {
    }

    public static boolean isHuaweiDevice() {
        String m = Build.MANUFACTURER;
        return m != null && (m.equalsIgnoreCase("HUAWEI") || m.equalsIgnoreCase("HONOR"));
    }

    /** The device has a software navigation bar (config_showNavigationBar). */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** The bar takes space now: the real display is taller than the app's area by more than the status bar. */
    public static boolean isNavigationBarShown(Context context) {
        return DeviceUtils.isNavigationBarShowing(context);
    }

    public static int getNavigationBarHeight() {
        Context context = AppContext.getAppContext();
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
