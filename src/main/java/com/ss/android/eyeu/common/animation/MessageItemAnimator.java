package com.ss.android.eyeu.common.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The chat list's item animator; it tells its listener when all running animations have ended.
 */
public class MessageItemAnimator extends DefaultItemAnimator {

    private FinishListener finishListener;

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    @Override
    public void onAnimationFinished(android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
        super.onAnimationFinished(viewHolder);
        if (finishListener != null && !isRunning()) {
            finishListener.onFinished();
        }
    }

    public interface FinishListener {
        void onFinished();
    }
}
