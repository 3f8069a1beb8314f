package com.ss.android.eyeu.permission;

import android.content.Context;

import com.ss.android.eyeu.share.SharePackages;

/** Whether a share target may be offered: its app is on the device. */
public class PermissionChecker {
    public static final String WECHAT_PERMISSION = SharePackages.WECHAT;
    public static final String QQ_PERMISSION = SharePackages.QQ;
    public static final String PERMISSION_WECHAT = WECHAT_PERMISSION;
    public static final String PERMISSION_QQ = QQ_PERMISSION;

    public static boolean hasPermission(Context context, String permission) {
        return SharePackages.isInstalled(context, permission);
    }
}
