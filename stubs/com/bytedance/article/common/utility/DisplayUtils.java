/* Stand-in for the maker's utility SDK DisplayUtils (com.bytedance.article.common.utility): dp to px. */
package com.bytedance.article.common.utility;

import android.content.Context;

public class DisplayUtils {
    public static float dipToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
