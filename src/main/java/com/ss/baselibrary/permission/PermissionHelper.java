/*
 * Version-aware permission primitives used by PermissionManager. On API 23 and later, requests and
 * rationale checks go to PermissionRequester. Below that, a request is answered by reading the
 * install-time grant state and calling back the activity, and rationale is always false.
 */
package com.ss.baselibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class PermissionHelper {

    /**
     * 请求判定权限
     */
    public static void requestPermissions(@NonNull final Activity activity, @NonNull final String[] permissions,
                                          final int requestCode) {
        // On older versions, an activity that does not implement PermissionResultListener gets no
        // result at all.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionRequester.requestPermissions(activity, permissions, requestCode);
        } else if (activity instanceof PermissionResultListener) {

            // Posting to the main looper delivers the result after this call returns instead of
            // inside it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int[] results = new int[permissions.length];

                    PackageManager pm = activity.getPackageManager();
                    String pkgName = activity.getPackageName();

                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        results[i] = pm.checkPermission(permissions[i], pkgName);
                    }

                    ((PermissionResultListener)activity).onRequestPermissionsResult(requestCode, permissions, results);
                }
            });
        }
    }

    public static int checkPermission(@NonNull Context context, @NonNull String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        int result = PackageManager.PERMISSION_GRANTED;

        try {
            result = context.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid());
        } catch (Throwable throwable){
            throwable.printStackTrace();

            // If the check throws, the result depends only on the version: denied on API 23 and
            // later, granted below.
            if(Build.VERSION.SDK_INT >= 23){
                result = PackageManager.PERMISSION_DENIED;
            } else {
                result = PackageManager.PERMISSION_GRANTED;
            }
        }

        return result;
    }

    public static boolean shouldShowRationale(@NonNull Activity activity, @NonNull String permission) {
        boolean result = false;

        // Below API M there is no runtime prompt, so false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = PermissionRequester.shouldShowRationale(activity, permission);
        }

        return result;
    }

    /**
     * Implemented by an activity to receive the results built here on pre-23 devices.
     */
    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                        @NonNull int[] grantResults);
    }
}
