/* Stand-in for the maker's utility SDK ToastUtils (com.bytedance.common.utility): a short toast. */
package com.bytedance.common.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }
}
