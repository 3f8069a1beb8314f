package com.ss.android.eyeu.common.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Starts an alert dialog for the given screen; the caller sets its texts and buttons and shows it.
 */
public class DialogHelper {

    public static AlertDialog.Builder with(Context context) {
        return new AlertDialog.Builder(context);
    }
}
