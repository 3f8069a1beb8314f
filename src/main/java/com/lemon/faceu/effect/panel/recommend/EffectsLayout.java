/*
 * Scales its children up while pressed and back to normal on release, and turns the touch stream
 * into single-tap and long-press callbacks through a GestureDetector. onTouchEvent runs the press
 * animation first, then feeds every event to the detector, whose listener calls the
 * GestureCallback set with setGestureLsn. An optional visibility listener is told of every
 * visibility change.
 */
package com.lemon.faceu.effect.panel.recommend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.uimodule.view.EffectsButton;

public class EffectsLayout extends RelativeLayout {

    GestureCallback gestureCallback;
    /**
     * Read from the pressScale attribute in the constructor, 1.2 when the attribute is absent.
     */
    float pressScale;
    float defaultPressScale = 1.2f;
    EffectsButton.VisibilityListener visibilityListener = null;

    public interface GestureCallback {
        boolean onSingleTap();
        void onLongPressed();
    }

    GestureDetector gestureDetector;
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        // Return values of this listener never reach the caller, because onTouchEvent ignores the
        // detector's result.
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        // The tap callback fires on finger up, and its boolean result is dropped.
        public boolean onSingleTapUp(MotionEvent e) {
            if (gestureCallback != null) {
                gestureCallback.onSingleTap();
            }
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
            if (gestureCallback != null) {
                gestureCallback.onLongPressed();
            }
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    };

    public EffectsLayout(Context context) {
        this(context, null);
    }

    public EffectsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EffectsLayout, defStyleAttr, 0);
        // The attribute is read before recycle, which must come last since the TypedArray cannot
        // be used afterwards.
        pressScale = ta.getFloat(R.styleable.EffectsLayout_pressScale, defaultPressScale);
        gestureDetector = new GestureDetector(context, gestureListener);
        ta.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animatePress();
                break;
            case MotionEvent.ACTION_UP:
                animateRelease();
                break;
            case MotionEvent.ACTION_CANCEL:
                animateRelease();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                animateRelease();
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps this layout as the touch target for the whole
        // gesture, so it receives the up or cancel event that ends the press scale.
        return true;
    }

    void animatePress() {
        // Press and release both run for 50 ms on the view's property animator; clearing the
        // listener drops any one left on that shared animator.
        animate().scaleX(pressScale).scaleY(pressScale).setDuration(50)
        .setListener(null).start();
    }

    void animateRelease() {
        animate().scaleX(1f).scaleY(1f).setDuration(50)
        .setListener(null).start();
    }

    public void setGestureLsn(GestureCallback l) {
        this.gestureCallback = l;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        //清除动画
        if (visibility == View.GONE ||visibility == View.INVISIBLE) {
            // Only GONE or INVISIBLE clears the animation, while the listener below is told of
            // every change, including VISIBLE.
            this.clearAnimation();
        }
        if (this.visibilityListener != null) {
            visibilityListener.onVisibilityUpdated(visibility);
        }
    }

    public void setOnVisibilityChanged(EffectsButton.VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
