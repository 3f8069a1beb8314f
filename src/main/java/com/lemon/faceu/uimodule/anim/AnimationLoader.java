package com.lemon.faceu.uimodule.anim;

import android.support.annotation.AnimRes;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lemon.faceu.common.settings.AppSettings;

/**
 * 快速构建动画Loader
 */
public class AnimationLoader {
    /**
     * Load animation form animation resource, without listener
     *
     * @param animationId animation id
     * @param duration    animation duration
     */
    public static Animation loadAnimation(@AnimRes int animationId, long duration) {
        return loadAnimationWithListener(animationId, duration, null);
    }

    /**
     * Load animation form animation resource.
     *
     * @param animationId animation id
     * @param duration    animation duration
     * @param listener    optional, set to null if not needed
     */
    public static Animation loadAnimationWithListener(@AnimRes int animationId, long duration, Animation.AnimationListener listener) {
        // Inflated with the application-wide context from AppSettings, not with a caller's
        // context.
        final Animation animation = AnimationUtils.loadAnimation(AppSettings.getInstance().getContext(), animationId);
        // Overrides any duration declared in the animation resource.
        animation.setDuration(duration);
        // Passing null leaves the animation with no listener.
        animation.setAnimationListener(listener);
        return animation;
    }
}
