/* Stand-in for the maker's utility SDK DimenUtils (com.bytedance.article.common.utility): dp/sp/px sums
 * from the display metrics, screen size, status bar height, a layout resize and a short popup toast. */
package com.bytedance.article.common.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class DimenUtils {
    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dipToPx(Context context, float dp) {
        return dip2Px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dip2Px(context, dp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** text size in px back to sp */
    public static float convertTextSize(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static void updateLayout(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        if (width != Integer.MIN_VALUE) params.width = width;
        if (height != Integer.MIN_VALUE) params.height = height;
        view.setLayoutParams(params);
    }

    public static void showPopup(Context context, int iconRes, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
