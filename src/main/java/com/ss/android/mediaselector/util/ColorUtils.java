/*
 * Picks a background color by position from the image_bg_colors array resource.
 */
package com.ss.android.mediaselector.util;

import android.content.Context;
import android.content.res.TypedArray;

import com.ss.android.mediaselector.R;

public class ColorUtils {

    public static int getBgColor(Context context, int index) {
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.image_bg_colors);
        // The index wraps by modulo, so with 5 colors index 7 yields entry 2. An entry that is not
        // a color gives 0.
        int color = typedArray.getColor(index % typedArray.length(), 0);
        typedArray.recycle();
        return color;
    }
}
