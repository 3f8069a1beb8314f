/*
 * Replaces the framework's click handling. onTouchEvent consumes every touch event and drives a
 * ViewPropertyAnimator scale, and it calls the listener kept by setOnClickListener itself.
 */
package com.lemon.faceu.effect.panel.recommend;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Scales up while pressed. The click listener fires only after the 50 ms scale-back ends (at once
 * with animation off), and only if the finger lifted inside the bounds.
 */
public class AnimButton extends Button {

    /**
     * Package-private defaults: animation on, and a 1.2x scale while pressed.
     */
    boolean animEnabled = true;
    View.OnClickListener clickListener;
    float scaleSize = 1.2f;

    public AnimButton(Context context) {
        super(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnim(boolean anim) {
        animEnabled = anim;
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With animation off, a lift inside the bounds clicks at once.
        if (!animEnabled) {
            if (event.getAction() == MotionEvent.ACTION_UP && isTouchInside(event.getX(), event.getY())
                    && clickListener != null) {
                clickListener.onClick(this);
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleUp();
                break;
            // The lift position decides between a click and a plain scale-back. Actions other than
            // the four listed do nothing.
            case MotionEvent.ACTION_UP:
                if (isTouchInside(event.getX(), event.getY())) {
                    scaleBackAndClick();
                } else {
                    scaleBack();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scaleBack();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                scaleBack();
                break;
        }

        // Returning true for every event, here and in the no-animation branch, keeps the rest of
        // the gesture coming to this view even when no listener is set.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // super is not called, so the framework click path never runs; clicks come only from
        // onTouchEvent.
        clickListener = listener;
    }

    /**
     * Coordinates are view-local and the edges count as inside, so a 100-pixel-wide button accepts
     * x from 0 to 100.
     */
    boolean isTouchInside(float x, float y) {
        return x >= 0 && x <= this.getWidth()
                && y >= 0 && y <= this.getHeight();
    }

    /**
     * setListener(null) is needed because the view's animator keeps its last listener. Without it,
     * the end of this animation would also fire the click left by scaleBackAndClick.
     */
    void scaleUp() {
        this.animate().scaleX(scaleSize).scaleY(scaleSize).setDuration(50).setListener(null).start();
    }

    void scaleBack() {
        this.animate().scaleX(1).scaleY(1).setDuration(50).setListener(null).start();
    }

    /**
     * The click waits for onAnimationEnd. This listener stays attached until the next scaleUp or
     * scaleBack replaces it.
     */
    void scaleBackAndClick() {
        this.animate().scaleX(1).scaleY(1).setDuration(50).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (clickListener != null) {
                    clickListener.onClick(AnimButton.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }
}
