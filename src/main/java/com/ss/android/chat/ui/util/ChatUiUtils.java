package com.ss.android.chat.ui.util;

import android.content.Context;

/**
 * Chat view sizes.
 */
public class ChatUiUtils {
    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
