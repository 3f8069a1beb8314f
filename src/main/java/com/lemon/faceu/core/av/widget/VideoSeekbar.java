/*
 * Seek bar whose touch handling can be switched off and whose touch exceptions are swallowed.
 */
package com.lemon.faceu.core.av.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VideoSeekbar extends AppCompatSeekBar {
    boolean seekable = true;

    public VideoSeekbar(Context context) {
        super(context);
    }

    public VideoSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not seekable, every touch returns false, so the user cannot drag the thumb. An
        // exception from the base touch handling also returns false instead of propagating.
        if (seekable) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
