package com.lm.fucamera.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 1 when the app holds the permission, 0 when it doesn't (CameraBase logs 0 as PERMISSION_DENIED).
 */
public class PermissionUtils {

    public static int checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }
}
