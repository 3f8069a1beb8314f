/* Stand-in for the maker's utility SDK ViewUtils (com.bytedance.article.common.utility): dp to px
 * and a view's layout size. */
package com.bytedance.article.common.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static float dip2Px(Context context, float dp) {
        return UIUtils.dip2Px(context, dp);
    }

    public static void updateLayout(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || (params.width == width && params.height == height)) {
            return;
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
