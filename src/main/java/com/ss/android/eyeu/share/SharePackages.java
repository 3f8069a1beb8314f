package com.ss.android.eyeu.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package names of the apps SharePopupView offers, and whether one is installed.
 */
public class SharePackages {
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String MESSENGER = "com.facebook.orca";
    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
