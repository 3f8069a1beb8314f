/*
 * Builds and shows progress dialogs, picking a themed constructor by API level, and dismisses
 * dialogs only when they exist and are showing. createLoader returns an unconfigured AlertDialog2
 * builder for callers to fill in.
 */
package com.ss.android.eyeu.common.utils;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;

import com.ss.baselibrary.widget.AlertDialog2;

public class DialogUtils
{

    public static AlertDialog2.Builder createLoader(Context ctx)
    {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(ctx);
        return builder;
    }

    public static ProgressDialog createProgressDialog(Context ctx)
    {

        // API 11 and above get the Holo light themed dialog; older releases fall back to the
        // default constructor.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            return ProgressDialogHelper.createThemedProgressDialog(ctx);
        }
        else
        {
            return new ProgressDialog(ctx);
        }
    }

    public static ProgressDialog showLoadingDialog(Context ctx)
    {
        ProgressDialog dialog = createProgressDialog(ctx);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(android.app.Dialog dialog)
    {
        // Null and already hidden dialogs are skipped, so callers can call this without checking
        // first.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @TargetApi(11)
    private static class ProgressDialogHelper
    {
        public static ProgressDialog createThemedProgressDialog(Context ctx)
        {
            return new ProgressDialog(ctx,
                    ProgressDialog.THEME_HOLO_LIGHT);
        }
    }

}
