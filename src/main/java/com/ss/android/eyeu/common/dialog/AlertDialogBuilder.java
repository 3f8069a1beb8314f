package com.ss.android.eyeu.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/** AlertDialogBuilder.with(context): an alert dialog built in a chain. */
public class AlertDialogBuilder {
    public static AlertDialog.Builder with(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder create(Context context) {
        return with(context);
    }
}
