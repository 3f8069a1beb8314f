package com.ss.android.eyeu.common.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

/** The edit screens' dialogs. */
public class AlertDialogHelper {
    public static AlertDialog.Builder createAlertDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static ProgressDialog createProgressDialog(Context context) {
        return DialogUtils.createProgressDialog(context);
    }
}
