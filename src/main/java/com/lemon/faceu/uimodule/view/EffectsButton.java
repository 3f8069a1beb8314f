/*
 * Button that plays a scale animation on touch and reports clicks through its own listener. A
 * touch down shrinks it to 90%. A touch up that never left the bounds springs it back and calls
 * onEffectClick, while a cancel or a move outside the bounds plays the same spring-back without a
 * click. The touchOutside flag carries state from the move events to the up event, and the three
 * animations are built lazily on the first handled touch.
 */
package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.lemon.faceu.uimodule.anim.Interpolators;

public class EffectsButton extends AppCompatButton {
    static String TAG = "EffectsButton";

    ScaleAnimation pressAnimation = null;
    ScaleAnimation releaseAnimation = null;
    ScaleAnimation cancelAnimation = null;
    ClickEffectListener clickEffectListener = null;
    VisibilityListener visibilityListener = null;

    boolean touchOutside;

    /**
     * Kept apart from the platform clickable state; the override below only writes this flag.
     */
    boolean clickable = true;

    private final float pressedScale = 0.9f;
    int[] location = new int[2];

    public EffectsButton(Context context) {
        this(context, null);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Does not call super, so this only decides whether onTouchEvent animates and reports
        // clicks.
        this.clickable = clickable;
    }

    public EffectsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);
    }

    public void setOnClickEffectButtonListener(ClickEffectListener listener) {
        this.clickEffectListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Normal View touch handling runs first, so a listener registered through the platform
        // still gets its events.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            // A disabled button still consumes the gesture but plays no animation and reports no
            // click.
            return true;
        }

        if (!clickable) {
            // Returning false lets the gesture go to views underneath.
            return false;
        }

        ensureAnimations();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearAnimation();
            // Clearing first stops the previous animation's held scale from mixing with the new
            // one.
            startAnimation(pressAnimation);

            touchOutside = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            clearAnimation();
            // Only a gesture whose moves all stayed within the bounds counts as a click.
            if (!touchOutside) {
                startAnimation(releaseAnimation);
                if (null != clickEffectListener) {
                    clickEffectListener.onEffectClick();
                }
            }
            touchOutside = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            clearAnimation();
            startAnimation(cancelAnimation);
            touchOutside = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Fires once per gesture: after the first exit the flag stays set, so moving back
            // inside does not restore the press.
            if (!touchOutside && !isPointInside(event.getX(), event.getY()) ) {
                touchOutside = true;
                clearAnimation();
                startAnimation(cancelAnimation);
            }
        }
        return true;
    }

    boolean isPointInside(float x, float y) {
        // Uses local coordinates with inclusive edges, so x equal to the width still counts as
        // inside.
        return 0 <= x && x <= getWidth() && 0 <= y && y <= getHeight();
    }

    ScaleAnimation createPressAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, pressedScale, 1, pressedScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // With fill-after, the 10 ms shrink holds the button at 90% until another animation
        // replaces it.
        scaleAnimation.setDuration(10);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setFillAfter(true);

        return scaleAnimation;
    }

    ScaleAnimation createReleaseAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(pressedScale, 1, pressedScale, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(250);
        // The overshooting interpolator makes the release bounce past full size before settling.
        scaleAnimation.setInterpolator(Interpolators.easeOutBack());
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setFillAfter(true);

        return scaleAnimation;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
            // Clearing on hide drops any held scale, so the button reappears at full size.
            clearAnimation();
        }

        if (visibilityListener != null ) {
            visibilityListener.onVisibilityUpdated(visibility);
        }
    }

    public void setOnVisibilityChanged(VisibilityListener l) {
        visibilityListener = l;
    }

    public interface VisibilityListener {
        void onVisibilityUpdated(int visibilit);
    }

    public interface ClickEffectListener {
        void onEffectClick();
    }

    private void ensurePressAnimation() {
        if (pressAnimation == null) {
            pressAnimation = createPressAnimation();
        }
    }

    private void ensureReleaseAnimation() {
        if (releaseAnimation == null) {
            releaseAnimation = createReleaseAnimation();
        }
    }

    private void ensureCancelAnimation() {
        if (cancelAnimation == null) {
            // Built by the release factory, so a cancel plays the identical spring-back to full
            // size.
            cancelAnimation = createReleaseAnimation();
        }
    }

    private void ensureAnimations() {
        ensureCancelAnimation();
        ensureReleaseAnimation();
        ensurePressAnimation();
    }
}
