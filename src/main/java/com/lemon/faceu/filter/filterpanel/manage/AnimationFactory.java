/*
 * Static builders for two panel animations: a 50 ms eased alpha ObjectAnimator on a given view,
 * and a 250 ms ScaleAnimation. Neither is started here, and each attaches a listener only when one
 * is passed.
 */
package com.lemon.faceu.filter.filterpanel.manage;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.lemon.faceu.uimodule.anim.Interpolators;

public class AnimationFactory {

    public static ObjectAnimator createFadeAnimator(float startAlpha, float endAlpha, View target, AnimatorListenerAdapter listener) {
        // The "alpha" property name makes ObjectAnimator drive the target's setAlpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", startAlpha, endAlpha);
        animator.setDuration(50);
        animator.setInterpolator(Interpolators.easeInOut());
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    public static Animation createScaleAnimation(float start, float end, Animation.AnimationListener listener) {
        // The same start and end values apply to both axes, and the 0.5 self-relative pivots scale
        // the view around its centre.
        ScaleAnimation anim = new ScaleAnimation(start, end, start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(250);
        anim.setInterpolator(Interpolators.easeOutBack());
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        return anim;
    }
}
