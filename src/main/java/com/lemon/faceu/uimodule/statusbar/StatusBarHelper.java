/*
 * Static entry point for status bar styling that forwards every call to one StatusBarImpl, chosen
 * once when the class loads by the running SDK level: Marshmallow, Lollipop, KitKat, or a fallback
 * below KitKat.
 */
package com.lemon.faceu.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;

public class StatusBarHelper {
    private static StatusBarImpl impl;

    static {
        // Checks run from newest level down, so each device gets the most specific implementation
        // its level supports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // for Android 6.0 +
            impl = new StatusBarMarshmallow();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // for Android 5.0 +
            impl = new StatusBarLollipop();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for Andorid 4.4 +
            impl = new StatusBarKitKat();
        } else {
            // other, without impl
            impl = new StatusBarFallback();
        }
    }

    /**
     * Set status bar color
     * @param statusColor status bar color
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int statusColor) {
        // statusColor is a color resource id, not a color value; the KitKat and Lollipop versions
        // resolve it with ContextCompat.getColor.
        impl.setStatusBarColor(activity, statusColor);
    }

    public static void setLightStatusBar(Activity activity, boolean dark) {
        impl.setLightStatusBar(activity, dark);
    }

    public static int getStatusBarHeight(Context context) {
        return impl.getStatusBarHeight(context);
    }

}
