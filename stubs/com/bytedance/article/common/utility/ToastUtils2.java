/* Stand-in for the maker's utility SDK ToastUtils2 (com.bytedance.article.common.utility): toasts and
 * screen/navigation bar sizes. */
package com.bytedance.article.common.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
