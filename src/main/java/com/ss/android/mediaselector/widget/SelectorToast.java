package com.ss.android.mediaselector.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The selector's short messages.
 */
public class SelectorToast {
    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
