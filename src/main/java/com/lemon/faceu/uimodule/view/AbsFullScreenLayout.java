/*
 * A RelativeLayout that, in full screen mode (the default), measures its children against an exact
 * height equal to the CameraModeUtils screen height. It reports that height as its own and keeps
 * the parent's width. With the mode off it measures normally.
 */
package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lm.components.utils.CameraModeUtils;

public class AbsFullScreenLayout extends RelativeLayout {
    private boolean fullScreen = true;

    public AbsFullScreenLayout(Context context) {
        this(context, null);
    }

    public AbsFullScreenLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsFullScreenLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreen) {
            final int SCREEN_HEIGHT = CameraModeUtils.getScreenHeight();
            // Children are measured as if the parent offered exactly the screen height, whatever
            // the parent's height spec was.
            int heightSpec = MeasureSpec.makeMeasureSpec(SCREEN_HEIGHT , MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightSpec);
            // Overrides the size super just set; the width is the spec size in any mode, e.g.
            // AT_MOST 1080 gives 1080.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), SCREEN_HEIGHT);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass; no layout is requested here.
     */
    public void setIsFullScreenMode(boolean isFullScreenMode) {
        this.fullScreen = isFullScreenMode;
    }
}
