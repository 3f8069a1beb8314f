package com.ss.android.eyeu.common.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The chat list's item animator; it tells its listener when all running animations have ended.
 */
public class MessageItemAnimator extends DefaultItemAnimator {

    private FinishListener finishListener;

    private boolean finishPending;

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    @Override
    public void onAnimationFinished(android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
        super.onAnimationFinished(viewHolder);
        if (finishListener != null && !finishPending) {
            finishPending = true;
            isRunning(new android.support.v7.widget.RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    finishPending = false;
                    if (finishListener != null) {
                        finishListener.onFinished();
                    }
                }
            });
        }
    }

    public interface FinishListener {
        void onFinished();
    }
}
