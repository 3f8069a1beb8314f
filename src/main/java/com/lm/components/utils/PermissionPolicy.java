package com.lm.components.utils;

import android.os.Build;

/**
 * Where the AppOps proxy check can't be trusted for a permission.
 */
final class PermissionPolicy {

    private PermissionPolicy() {
    }

    /**
     * From Android 10 an app noting a proxy op for itself is refused, so the self-check alone
     * decides.
     */
    static boolean needsDirectCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
