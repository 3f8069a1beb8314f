package com.ss.android.medialib.illustrator.bitmap;

import android.content.Context;
import android.view.View;

import com.ss.android.medialib.R;

/**
 * The painter's operation panel makes way while a finger draws: it fades out on touch down and
 * back on touch up.
 */
public class LayoutUtils {
    private static final long FADE_MS = 200;

    public static void onTouchDown(Context context, View painter) {
        painter.findViewById(R.id.ll_painter_oprtation_pannel).animate().alpha(0f).setDuration(FADE_MS);
    }

    public static void onTouchUp(Context context, View painter) {
        painter.findViewById(R.id.ll_painter_oprtation_pannel).animate().alpha(1f).setDuration(FADE_MS);
    }
}
