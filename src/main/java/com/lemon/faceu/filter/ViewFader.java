/*
 * Fades one view in or out over 200 ms using its ViewPropertyAnimator. fadeIn makes the view
 * visible and runs the caller's action when the animation starts. fadeOut applies
 * hiddenVisibility, which is INVISIBLE here so the view keeps its layout space, and runs the
 * action only when the animation ends.
 */
package com.lemon.faceu.filter;

import android.view.View;

public class ViewFader {

    private View mView;
    private int hiddenVisibility = View.INVISIBLE;

    public ViewFader(View view) {
        mView = view;
    }


    public void fadeIn(final Runnable action) {
        mView.animate().alpha(1)
                .setDuration(200L)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility is set at the start, so the rising alpha is actually drawn.
                        if (mView.getVisibility() != View.VISIBLE) {
                            mView.setVisibility(View.VISIBLE);
                        }
                        if (action != null) {
                            action.run();
                        }
                    }
                })
                .start();
    }

    public void fadeOut(final Runnable action) {
        mView.animate().alpha(0)
                .setDuration(200L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mView.getVisibility() != hiddenVisibility) {
                            mView.setVisibility(hiddenVisibility);
                        }
                        if (action != null) {
                            action.run();
                        }
                    }
                })
                .start();
    }
}
