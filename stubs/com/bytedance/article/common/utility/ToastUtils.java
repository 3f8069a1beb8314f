/* Stand-in for the maker's utility SDK ToastUtils (com.bytedance.article.common.utility): a short toast. */
package com.bytedance.article.common.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The same toast; the icon is not shown by a plain toast. */
    public static void showToast(Context context, int iconRes, String text) {
        showToast(context, text);
    }
}
