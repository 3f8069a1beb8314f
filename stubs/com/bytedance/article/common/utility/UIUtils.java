/* Stand-in for the maker's utility SDK UIUtils (com.bytedance.article.common.utility): dp to px and a toast. */
package com.bytedance.article.common.utility;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void displayToastWithIcon(Context context, int iconRes, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
