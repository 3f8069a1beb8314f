package com.ss.android.eyeu.edit.medialib.illustrator.util;

import android.content.Context;

/** Screen units. */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
