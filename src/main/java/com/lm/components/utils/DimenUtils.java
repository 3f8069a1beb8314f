package com.lm.components.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/px conversion by the display density.
 */
public final class DimenUtils {

    /** Screen width (dp) the design sizes are laid out for. */
    private static final float DESIGN_WIDTH_DP = 360f;

    private DimenUtils() {
    }

    private static DisplayMetrics metrics() {
        if (AppContext.getAppContext() != null) {
            return AppContext.getAppContext().getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    /** Screen width in px over the design width in px. */
    public static float getScaleRatio(int screenWidthPx) {
        return screenWidthPx / (DESIGN_WIDTH_DP * metrics().density);
    }

    /** A text size (sp) scaled to this screen's width against the design width. */
    public static float scaledTextSize(float sp) {
        return sp * getScaleRatio(metrics().widthPixels);
    }
}
