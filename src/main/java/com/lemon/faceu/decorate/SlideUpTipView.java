/*
 * A tip panel that is dismissed by an upward fling or by hide, and reports taps to its click
 * listener. Every touch is fed to a GestureDetector. A tap calls the stored click listener. An
 * upward fling steeper than flingAngleThreshold, while cancelable, calls hide, which removes the
 * pending hide task, hides the view, plays the hide animation and notifies the dismiss listener.
 */
package com.lemon.faceu.decorate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.lemon.faceu.uimodule.R;

public class SlideUpTipView extends FrameLayout {


    public SlideUpTipView(@NonNull Context context) {
        this(context, null);
    }

    public SlideUpTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUpTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // gestureListener is already set here, because all field initializers run before the
        // constructor body.
        gestureDetector = new GestureDetector(context, gestureListener);
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public interface DismissListener {
        void onDismiss();
    }

    Handler mUiHandler;
    DismissListener dismissListener;
    View.OnClickListener clickListener;
    /**
     * Minimum fling angle above horizontal, in degrees, needed to dismiss.
     */
    int flingAngleThreshold = 30;
    GestureDetector gestureDetector;
    boolean cancelable = true;

    /**
     * getContext() is valid in these initializers because the FrameLayout constructor has already
     * stored the context.
     */
    Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_in);
    Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_out);

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void hide() {
        mUiHandler.removeCallbacks(hideRunnable);
        setVisibility(GONE);
        startAnimation(hideAnimation);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void setCancelAble(boolean cancelable) {
        this.cancelable = cancelable;
    }

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onClick(SlideUpTipView.this);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        // The angle is measured from horizontal using absolute offsets, so it lies from 0 to 90
        // degrees. For example, dx=10 and dy=-40 gives about 76 degrees, which dismisses. dx=100
        // and dy=-20 gives about 11 degrees, which is ignored.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (cancelable) {
                float xDiff = e2.getX() - e1.getX();
                float yDiff = e2.getY() - e1.getY();

                double radian = Math.atan2(Math.abs(yDiff), Math.abs(xDiff));
                float degree = (float) Math.toDegrees(radian);
                double angle = Math.abs(degree);

                // A negative yDiff means the finger moved up, since screen y grows downward.
                if (yDiff < 0 && (angle > flingAngleThreshold)) {
                    mUiHandler.removeCallbacks(hideRunnable);
                    hide();
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the detector receives later moves and the up
        // event even though onDown returns false.
        return true;
    }

    /**
     * The listener is kept here and not passed to View, so taps reach it only through
     * onSingleTapUp.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }
}
