/*
 * Frame layout that, on API 19 and 20, records the left, top and right system window insets and
 * zeroes them before the framework sees them, so only the bottom inset can become padding. On API
 * 21 and later both hooks hand the insets to FrameLayout unchanged.
 */
package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FullScreenFrameLayout extends FrameLayout {

    private int[] systemInsets = new int[4];

    public FullScreenFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= 21) {
            return super.fitSystemWindows(insets);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // Only slots 0 to 2 are written; the bottom inset stays in the Rect and is passed on.
            systemInsets[0] = insets.left;
            systemInsets[1] = insets.top;
            systemInsets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 21) {
            return super.onApplyWindowInsets(insets);
        } else if (Build.VERSION.SDK_INT >= 20) {
            systemInsets[0] = insets.getSystemWindowInsetLeft();
            systemInsets[1] = insets.getSystemWindowInsetTop();
            systemInsets[2] = insets.getSystemWindowInsetRight();
            // Keeps only the bottom inset for the superclass, while the left, top and right values
            // go into systemInsets.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        } else {
            // Below API 20 the insets are returned as they arrived.
            return insets;
        }
    }
}
