package com.ss.android.eyeu.common.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The main screen's pager: swiping can be switched off, tab taps move it with or without the
 * scroll animation, and a long press followed by a drag is reported to the listener (the video
 * page focuses where the finger is) instead of turning the page.
 */
public class SViewPager extends ViewPager {

    public interface LongPressListener {
        void dispatchVideoScroll(float x, float y);
    }

    private boolean canScroll = true;
    private boolean smoothScroll = true;
    private boolean longPressed;
    private LongPressListener longPressListener;
    private final GestureDetector gestureDetector;

    public SViewPager(Context context) {
        this(context, null);
    }

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = longPressListener != null;
                if (longPressed) {
                    longPressListener.dispatchVideoScroll(e.getX(), e.getY());
                }
            }
        });
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isSmoothScroll() {
        return smoothScroll;
    }

    public void setLongPressListener(LongPressListener listener) {
        this.longPressListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        if (longPressed) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            } else {
                return true;
            }
        }
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        if (longPressed) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                longPressListener.dispatchVideoScroll(ev.getX(), ev.getY());
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
            return true;
        }
        return canScroll && super.onTouchEvent(ev);
    }
}
