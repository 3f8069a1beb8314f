/*
 * Routes toast requests to either the platform Toast or a CustomToast, depending on the version
 * check in MiuiUtils. Resource IDs are resolved to text and drawables first, and the overloads
 * fill in defaults before reaching showCustomToast. Only one CustomToast is tracked at a time, so
 * rapid calls replace each other rather than queue. The show overload with a vertical offset
 * bypasses this path and uses a top-aligned platform Toast.
 */
package com.ss.android.eyeu.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.ss.baselibrary.widget.CustomToast;

public class ToastUtils {
    /**
     * The last CustomToast shown, kept so the next call can cancel it; it is shared by all
     * callers.
     */
    private static CustomToast currentToast;

    public static void showToast(Context context, @StringRes int messageId) {
        // An icon ID of 0 fails the iconId > 0 check, so no drawable is loaded.
        showToastWithIcon(context, messageId, 0);
    }

    public static void showToast(Context context, String text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    /** a short toast at the top, yOffsetDp below the screen's edge */
    public static void show(Context context, String text, int yOffsetDp) {
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    (int) (yOffsetDp * context.getResources().getDisplayMetrics().density));
            toast.show();
        }
    }

    public static void showToastWithIcon(Context context, @StringRes int messageId,
                                         @DrawableRes int iconId) {
        if (context != null) {
            String text = "";
            // Non-positive IDs are not resolved, which leaves an empty message instead of a failed
            // lookup.
            if (messageId > 0) {
                text = context.getString(messageId);
            }
            Drawable drawable = null;
            if (iconId > 0) {
                drawable = context.getResources().getDrawable(iconId);
            }
            showToastWithDrawable(context, text, drawable);
        }
    }

    public static void showToastWithDrawable(Context context, String text, Drawable drawable) {
        // Drawable toasts pass a fixed duration value of 1500 rather than a Toast length constant.
        showCustomToast(context, text, drawable, 1500);
    }

    public static void showLongToast(Context context, String text) {
        showToastWithDuration(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(Context context, String text,
                                             int duration) {
        showCustomToast(context, text, null, duration);
    }

    public static void showCustomToast(Context context, String msg, Drawable drawable,
                                       int duration) {
        if (context != null) {
            // Uses the application context so the toast holds no reference to an Activity.
            context = context.getApplicationContext();

            if (MiuiUtils.isMiuiV8()) {
                // MIUI V8 uses the system toast instead of the custom one
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Cancelling the previous toast first keeps at most one custom toast on screen.
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = CustomToast.makeText(context, msg, duration);
                currentToast.setGravity(Gravity.CENTER);
                currentToast.setIcon(drawable);
                currentToast.show();
            }
        }
    }
}
