package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * The empty background over the preview: turns touches into taps, double taps, pinches, presses,
 * long presses (and their release) and horizontal swipes for the gesture callback.
 */
public class GestureBgLayout extends RelativeLayout {
    private static final int SWIPE_MIN_DISTANCE = 100;

    public interface GestureCallback {
        boolean onSingleTap(MotionEvent event);

        void onDoubleTap(MotionEvent event);

        void onScale(float scale);

        void onShowPress();

        void onLongPress();

        void onLongPressUp();

        void onSwipeLeft();

        void onSwipeRight();
    }

    private GestureCallback gestureLsn;
    private boolean longPressed;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureBgLayout(Context context) {
        this(context, null);
    }

    public GestureBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return gestureLsn != null && gestureLsn.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureLsn != null) {
                    gestureLsn.onDoubleTap(e);
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (gestureLsn != null) {
                    gestureLsn.onShowPress();
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                if (gestureLsn != null) {
                    gestureLsn.onLongPress();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureLsn == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx < 0) {
                    gestureLsn.onSwipeLeft();
                } else {
                    gestureLsn.onSwipeRight();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (gestureLsn != null) {
                    gestureLsn.onScale(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    public void setGestureLsn(GestureCallback lsn) {
        gestureLsn = lsn;
    }

    private boolean interceptEvent;

    /** While set (a panel is open over the picture), touches go to this layout, not its children. */
    public void setInterceptEvent(boolean intercept) {
        interceptEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptEvent || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && longPressed) {
            longPressed = false;
            if (gestureLsn != null) {
                gestureLsn.onLongPressUp();
            }
        }
        return true;
    }
}
