package com.lemon.faceu.libpermission_tips;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens the permission guide page from a fragment, for a result with the given request code.
 */
public class PermissionTipsHelper {
    /** The intent's extras go to the guide page (e.g. "show_camera_open_fail"). */
    public static void showGuide(int requestCode, Fragment fragment, Intent extras) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), PermissionGuideActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
