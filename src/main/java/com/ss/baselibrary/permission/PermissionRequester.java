/*
 * Thin wrappers over the API 23 Activity permission methods; @TargetApi only silences lint, so
 * callers must check the version first, as PermissionHelper does. An activity that implements
 * RequestCodeValidator sees the request code before the system request is made.
 */
package com.ss.baselibrary.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

public class PermissionRequester {

    public interface RequestCodeValidator{
        void validateRequestPermissionsRequestCode(int requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){

        if(activity instanceof RequestCodeValidator){
            ((RequestCodeValidator)activity).validateRequestPermissionsRequestCode(requestCode);
        }

        activity.requestPermissions(permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRationale(Activity activity, String permission){
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
