package com.lemon.faceu.common.utlis;

import android.view.View;

/**
 * Gives views the descriptions that screen readers and UI tests find them by. The callers use
 * several names for the one thing: each sets the view's content description.
 */
public class AccessibilityUtil {

    public static void setContentDescription(View view, String description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    public static void setAccessibilityLabel(View view, String description) {
        setContentDescription(view, description);
    }

    public static void setAccessibilityName(View view, String description) {
        setContentDescription(view, description);
    }

    public static void setAccessibilityText(View view, String description) {
        setContentDescription(view, description);
    }

    public static void setDescription(View view, String description) {
        setContentDescription(view, description);
    }
}
