package com.lm.components.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Entry point of the permission component: checks permissions and runs a runtime request through
 * the invisible PermissionProxyActivity, which hands the outcome back to the request's callback
 * and reports each step to the global PermissionCallback given to init.
 */
public final class PermissionChecker {

    private static final String PREFIX = "android.permission.";

    private PermissionChecker() {
    }

    /** Sets the application and the global callback (show/result events, guide requests). */
    public static void init(Context context, com.lm.components.permission.PermissionCallback callback) {
        PermissionManager.setup(context, callback);
    }

    /**
     * Asks for the request's permissions. When all are held already the callback gets them as
     * allowed at once; otherwise PermissionProxyActivity asks the system (with no activity to ask
     * from, the missing ones come back as denied). A request that overlaps one in flight is dropped.
     */
    public static void request(PermissionRequest request, PermissionCallback callback) {
        String[] permissions = request.getPermissions();
        if (hasPermissions(request.activity != null ? request.activity : PermissionManager.getContext(), permissions)) {
            if (callback != null) {
                callback.onResult(new PermissionLists(java.util.Arrays.asList(permissions)));
            }
            return;
        }
        if (request.activity == null) {
            Context context = PermissionManager.getContext();
            if (context instanceof Activity) {
                request.withActivity((Activity) context);
            } else {
                if (callback != null) {
                    List<String> held = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String p : permissions) {
                        if (context != null && hasPermission(context, p)) {
                            held.add(p);
                        } else {
                            denied.add(p);
                        }
                    }
                    callback.onResult(new PermissionLists(held, denied));
                }
                return;
            }
        }
        PermissionProxyActivity.start(request, callback);
    }

    /** A request of this scene is waiting for its answer. */
    public static boolean isRequesting(String scene) {
        return PermissionProxyActivity.isRequesting(scene);
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String p : permissions) {
            if (!hasPermission(context, p)) {
                return false;
            }
        }
        return true;
    }

    /** Short name of a permission for reports: "android.permission.CAMERA" gives "camera". */
    public static String getPermissionName(String permission) {
        if (permission == null) {
            return "";
        }
        String name = permission.startsWith(PREFIX) ? permission.substring(PREFIX.length()) : permission;
        return name.toLowerCase(Locale.US);
    }

    /** Opens this app's page in the system settings. */
    public static void openSettings(Context context) {
        PermissionSettings.openSettings(context, false);
    }

    // ---- used by PermissionProxyActivity and PermissionManager

    static boolean isRuntimeRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    static int checkSelfPermission(Context context, String permission) {
        if (!isRuntimeRequired()) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    static boolean shouldShowRationale(Activity activity, String permission) {
        return activity != null && isRuntimeRequired() && activity.shouldShowRequestPermissionRationale(permission);
    }

    static boolean anyShouldShowRationale(Activity activity, List<String> permissions) {
        if (permissions != null) {
            for (String p : permissions) {
                if (shouldShowRationale(activity, p)) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> grantedOf(String[] permissions, int[] results) {
        return select(permissions, results, true);
    }

    static List<String> deniedOf(String[] permissions, int[] results) {
        return select(permissions, results, false);
    }

    private static List<String> select(String[] permissions, int[] results, boolean granted) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if ((results[i] == PackageManager.PERMISSION_GRANTED) == granted) {
                out.add(permissions[i]);
            }
        }
        return out;
    }

    /**
     * The system settings page of this app.
     */
    public static final class PermissionSettings {

        private PermissionSettings() {
        }

        /** newTask: start it in a task of its own (needed from a non-activity context). */
        public static void openSettings(Context context, boolean newTask) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (newTask || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
