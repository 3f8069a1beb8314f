/*
 * Fades RecyclerView items in and out by animating only alpha, on top of BaseItemAnimator, which
 * holds the pending and running holder lists. animateAdd hides a new item at alpha 0 and queues it
 * in pendingAdditions, and animateAddImpl later fades it to 1. animateRemoveImpl fades a removed
 * item to 0. Each run puts its holder in addAnimations or removeAnimations, and on end takes it
 * out, dispatches the finish, calls dispatchFinishedWhenDone and restores alpha to 1. The add and
 * change durations are kept in int fields that callers set.
 */
package com.lemon.faceu.filter.filterpanel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.lemon.faceu.filter.view.recycler.animator.BaseItemAnimator;

public class FadeItemAnimator extends BaseItemAnimator {
    /**
     * Starts at 0, so add fades finish at once until setAddDuration is called.
     */
    private int addDuration;
    private int changeDuration;

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        // The holder is registered before the animation starts, so dispatchFinishedWhenDone counts
        // this removal as running until onAnimationEnd takes it out.
        removeAnimations.add(holder);

        viewPropertyAnimator.setDuration(getRemoveDuration())
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchRemoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // Cancel and pause only restore alpha. Per the Animator contract, a
                        // cancelled animation also gets onAnimationEnd, which does the
                        // bookkeeping.
                        resetView(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The ViewPropertyAnimator belongs to the view and is reused by later
                        // animate() calls, so the listener is cleared to keep these callbacks from
                        // firing again.
                        viewPropertyAnimator.setListener(null);
                        dispatchRemoveFinished(holder);
                        removeAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                        // Alpha is restored after dispatching because the removed view may be
                        // recycled and would otherwise stay invisible.
                        resetView(view);
                    }

                    @Override
                    public void onAnimationPause(Animator animation) {
                        super.onAnimationPause(animation);
                        resetView(view);
                    }
                })
                .start();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Ends any animation still running on this holder so it can't overwrite the alpha set
        // below.
        resetAnimation(holder);

        View view = holder.itemView;
        view.setAlpha(0);
        // Only queued here. Returning true tells RecyclerView that runPendingAnimations must be
        // called later.
        pendingAdditions.add(holder);

        return true;
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator viewPropertyAnimator = view.animate();
        addAnimations.add(holder);

        viewPropertyAnimator.alpha(1)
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
     * Puts the view back at full alpha. A null view is ignored.
     */
    void resetView(View view) {
        if (view == null) {
            return;
        }

        view.setAlpha(1);
    }

    /**
     * Read by getAddDuration each time an add animation starts, so a new value applies to later
     * animations only.
     */
    public void setAddDuration(int duration) {
        addDuration = duration;
    }

    public void setChangeDuration(int duration) {
        changeDuration = duration;
    }

    /**
     * The durations are stored as int and widened to long.
     */
    @Override
    public long getAddDuration() {
        return addDuration;
    }

    @Override
    public long getChangeDuration() {
        return changeDuration;
    }
}
