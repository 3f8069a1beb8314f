package com.ss.android.common.util;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the maker's common SDK ToastUtils: shows a string resource as a toast. */
public class ToastUtils {

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
