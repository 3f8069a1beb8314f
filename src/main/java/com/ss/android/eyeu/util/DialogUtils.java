package com.ss.android.eyeu.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The gallery's progress dialog, on the older app's common dialog helpers. */
public class DialogUtils {
    public static ProgressDialog showProgressDialog(Context context) {
        return com.ss.android.eyeu.common.utils.DialogUtils.showLoadingDialog(context);
    }

    public static void dismissDialog(Dialog dialog) {
        com.ss.android.eyeu.common.utils.DialogUtils.dismissDialog(dialog);
    }
}
