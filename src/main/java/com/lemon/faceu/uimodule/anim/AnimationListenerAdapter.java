/*
 * Base animation listener whose three callbacks only write a debug log line, so a subclass
 * overrides just the events it needs; an override that skips super also skips the log.
 */
package com.lemon.faceu.uimodule.anim;

import android.view.animation.Animation;

import com.lm.components.log.AppLogger;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
        AppLogger.d("AnimationListenerAdapter", "on animation start");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppLogger.d("AnimationListenerAdapter", "on animation end");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        AppLogger.d("AnimationListenerAdapter", "on animation repeat");
    }
}
