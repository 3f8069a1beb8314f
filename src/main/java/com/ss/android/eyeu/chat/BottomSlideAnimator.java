/*
 * Slides a view up from below its container's bottom edge while fading it in, and slides it back
 * down while fading it out. It does this by animating the bottom margin between minus the iexpress
 * height and zero. Two 300 ms value animators share one MarginLayoutParams object and one
 * animating flag. Each end listener snaps margin and alpha to the final values and clears the
 * flag. A show or hide request that arrives mid-animation is deferred by posting a runnable that
 * calls the same method again after 300 ms.
 */
package com.ss.android.eyeu.chat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.anim.SimpleAnimatorListener;
import com.ss.android.eyeu.common.main.EyeUApplication;

public class BottomSlideAnimator {
    /**
     * Read from app resources once, when the class loads; the view sits this many pixels below its
     * resting place when fully hidden.
     */
    private static final int height = EyeUApplication.getAppContext().getResources()
            .getDimensionPixelOffset(R.dimen.iexpress_height);
    private ValueAnimator showAnimator = ValueAnimator.ofFloat(0f, 1f);
    private ValueAnimator hideAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final View view;
    private final ViewGroup.MarginLayoutParams layoutParams;
    private boolean animating = false;

    private BottomSlideAnimator(View view) {
        this.view = view;
        // The cast requires the parent to give the view margin layout params; this single object
        // is mutated and reassigned on every frame by both animators.
        this.layoutParams = (ViewGroup.MarginLayoutParams) this.view.getLayoutParams();
        showAnimator.setDuration(300L);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                // Example with height 120: at fraction 0.25 the margin is -(int)(120 * 0.75) =
                // -90, and it reaches 0 at fraction 1.
                layoutParams.bottomMargin = -(int) (height * (1f - v));
                BottomSlideAnimator.this.view.setAlpha(v);
                BottomSlideAnimator.this.view.setLayoutParams(layoutParams);
            }
        });
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layoutParams.bottomMargin = 0;
                BottomSlideAnimator.this.view.setAlpha(1f);
                BottomSlideAnimator.this.view.setLayoutParams(layoutParams);
                animating = false;
            }
        });
        hideAnimator.setDuration(300L);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                // Mirror of the show step: with height 120, fraction 0.5 gives a margin of -60 and
                // alpha 0.5.
                layoutParams.bottomMargin = -(int) (height * v);
                BottomSlideAnimator.this.view.setAlpha(1f - v);
                BottomSlideAnimator.this.view.setLayoutParams(layoutParams);
            }
        });
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layoutParams.bottomMargin = -height;
                BottomSlideAnimator.this.view.setAlpha(0f);
                BottomSlideAnimator.this.view.setLayoutParams(layoutParams);
                // The view becomes GONE only when the hide finishes. show() acts on a GONE view or
                // one still hiding, and hide() only on a VISIBLE one.
                BottomSlideAnimator.this.view.setVisibility(View.GONE);
                animating = false;
            }
        });
    }

    static BottomSlideAnimator create(View view) {
        return new BottomSlideAnimator(view);
    }

    public void show() {
        // A show may interrupt a hide that is still running, because the view stays VISIBLE until
        // the hide's end listener runs.
        if (view.getVisibility() == View.GONE || hideAnimator.isRunning()) {
            if (animating) {
                // Both pending runnables are cancelled before posting, so only the latest deferred
                // request survives, and it is retried after a wait equal to one animation's
                // length.
                view.removeCallbacks(showRunnable);
                view.removeCallbacks(hideRunnable);
                view.postDelayed(showRunnable, 300L);
            } else {
                // Starting values are set before start() so the first frame begins fully hidden
                // rather than from wherever the view was.
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0f);
                layoutParams.bottomMargin = -height;
                view.setLayoutParams(layoutParams);
                showAnimator.start();
                animating = true;
            }
        }
    }

    public void hide() {
        if (view.getVisibility() == View.VISIBLE) {
            if (animating) {
                view.removeCallbacks(showRunnable);
                view.removeCallbacks(hideRunnable);
                view.postDelayed(hideRunnable, 300L);
            } else {
                // Resets to the fully shown state so a hide always starts from margin 0 and full
                // opacity.
                view.setAlpha(1f);
                layoutParams.bottomMargin = 0;
                view.setLayoutParams(layoutParams);
                hideAnimator.start();
                animating = true;
            }
        }
    }

    /**
     * Kept as fields so removeCallbacks can match the same instances that were posted.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
