package com.ss.android.eyeu.stories.component.circularReveal;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * The story avatar's circle transition: the entering scene is clipped to a circle centred on the
 * avatar (x, y) whose small radius reaches the avatar's edge (x2, y2). A reveal grows it until it
 * covers the scene; a conceal shrinks it back to the avatar.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CircularRevealTransition extends Visibility {

    private final boolean reveal;
    private final int centerX;
    private final int centerY;
    private final float edgeX;
    private final float edgeY;

    public CircularRevealTransition(boolean reveal, long duration, long startDelay, int x, int y, float x2, float y2) {
        this.reveal = reveal;
        this.centerX = x;
        this.centerY = y;
        this.edgeX = x2;
        this.edgeY = y2;
        setDuration(duration);
        setStartDelay(startDelay);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        float small = (float) Math.hypot(edgeX - centerX, edgeY - centerY);
        float large = (float) Math.hypot(Math.max(centerX, sceneRoot.getWidth() - centerX),
                Math.max(centerY, sceneRoot.getHeight() - centerY));
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                reveal ? small : large, reveal ? large : small);
    }
}
