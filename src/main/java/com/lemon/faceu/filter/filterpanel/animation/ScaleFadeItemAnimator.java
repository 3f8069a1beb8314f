/*
 * Animates items in by growing both scales from 0 to 1 while fading alpha from 0 to 1, and out by
 * shrinking to 0 while fading out. It uses the same BaseItemAnimator bookkeeping as the fade-only
 * animator: pendingAdditions, addAnimations and removeAnimations lists, dispatch calls and
 * dispatchFinishedWhenDone. The add and change durations are fixed at 120 ms, and the remove
 * duration comes from the base class.
 */
package com.lemon.faceu.filter.filterpanel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.lemon.faceu.filter.view.recycler.animator.BaseItemAnimator;

/**
 * 移除动画直接采用了 ViewPropertyAnimator setListener
 */
public class ScaleFadeItemAnimator extends BaseItemAnimator {
    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        removeAnimations.add(holder);

        // Alpha, scaleX and scaleY run together over the same remove duration.
        viewPropertyAnimator.setDuration(getRemoveDuration())
                .alpha(0)
                .scaleX(0)
                .scaleY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchRemoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        resetView(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The listener is cleared because the view's ViewPropertyAnimator is
                        // reused by later animate() calls.
                        viewPropertyAnimator.setListener(null);
                        dispatchRemoveFinished(holder);
                        removeAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                        // Scale is restored along with alpha, or a recycled view would show at
                        // zero size.
                        resetView(view);
                    }

                    @Override
                    public void onAnimationPause(Animator animation) {
                        super.onAnimationPause(animation);
                        resetView(view);
                    }
                }).start();
    }


    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        resetAnimation(holder);

        View view = holder.itemView;
        // Only alpha is zeroed here, so until animateAddImpl runs, the item is invisible but full
        // size.
        view.setAlpha(0);
        pendingAdditions.add(holder);

        return true;
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        // Scale is set to 0 right before the animation so the grow starts from nothing. Example: a
        // new row goes from scale 0, alpha 0 to scale 1, alpha 1 in 120 ms.
        view.setScaleX(0);
        view.setScaleY(0);
        addAnimations.add(holder);

        viewPropertyAnimator.alpha(1)
                .scaleX(1)
                .scaleY(1)
                .setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        resetView(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        viewPropertyAnimator.setListener(null);
                        dispatchAddFinished(holder);
                        addAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                        resetView(view);
                    }

                    @Override
                    public void onAnimationPause(Animator animation) {
                        super.onAnimationPause(animation);
                        resetView(view);
                    }
                }).start();
    }

    /**
     * Restores all three properties that these animations change. A null view is ignored.
     */
    void resetView(View view) {
        if (view == null) {
            return;
        }

        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
    }

    /**
     * Fixed at 120 ms. Unlike FadeItemAnimator, this class has no setters.
     */
    @Override
    public long getAddDuration() {
        return 120;
    }

    @Override
    public long getChangeDuration() {
        // The change duration is fixed at 120 ms like the add duration.
        return 120;
    }
}
