/*
 * Plays a frame-by-frame background animation on an ImageView, using an array resource of drawable
 * ids and showing one frame every duration milliseconds. The constructor loads the ids and
 * schedules the first frame. frameRunnable then shows the current frame and reschedules itself
 * through play, so the view's message queue drives the chain. frameIndex is the shared cursor:
 * start restarts from frame 0 and stop cancels the pending step. The view is held weakly, so once
 * it is collected no further frame is scheduled.
 */
package com.lemon.faceu.core.camera;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.widget.ImageView;

import com.lemon.faceu.common.settings.AppSettings;

import java.lang.ref.WeakReference;

public class FrameAnimator {

    private int frameIndex;
    private int lastFrameIndex;
    private int mDuration;
    private WeakReference<ImageView> viewRef;

    private int[] frameResIds;

    private AnimationListener listener;

    private boolean loop;

    /**
     * Requires the array resource to hold at least one frame id, since the first run indexes
     * frameResIds[0] and lastFrameIndex is length - 1.
     */
    public FrameAnimator(ImageView view, @ArrayRes int arrayResId, int duration, boolean loop) {
        this.viewRef = new WeakReference<ImageView>(view);
        this.frameResIds = loadResourceIds(arrayResId);
        this.mDuration = duration;
        this.lastFrameIndex = frameResIds.length - 1;
        this.loop = loop;
        // Scheduling starts here, but the first frame only runs after mDuration ms, so a listener
        // set right after construction still receives onAnimationStart.
        play(0);
    }

    Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // This also fires on each loop restart, so a looping run reports Repeat and then Start
            // every cycle. For example, with 3 frames at 100 ms, frames show at 100, 200 and 300
            // ms, then frame 0 shows again at 400 ms.
            if (frameIndex == 0 && listener != null) {
                listener.onAnimationStart();
            }
            ImageView view = viewRef.get();
            if (view != null) {
                view.setBackgroundResource(frameResIds[frameIndex]);
            }

            if (frameIndex == lastFrameIndex) {
                if (loop) {
                    if (listener != null) {
                        listener.onAnimationRepeat();
                    }
                    play(0);
                } else {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

            } else {
                play(frameIndex + 1);
            }
        }
    };

    private void play(int index) {
        this.frameIndex = index;
        ImageView view = viewRef.get();
        if (view != null) {
            view.postDelayed(frameRunnable, mDuration);
        }
    }

    public void stop() {
        ImageView view = viewRef.get();
        if (view != null) {
            view.removeCallbacks(frameRunnable);
        }
        frameIndex = 0;
    }

    public void start() {
        ImageView view = viewRef.get();
        if (view != null) {
            // Removing the pending step first stops two chains from advancing the same frameIndex.
            view.removeCallbacks(frameRunnable);
        }
        play(0);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    private int[] loadResourceIds(int resourceId) {
        Resources resources = AppSettings.getInstance().getContext().getResources();
        TypedArray array = resources.obtainTypedArray(resourceId);
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++) {
            // Entries that are not resources become -1; recycle is called only after all ids have
            // been copied out.
            result[i] = array.getResourceId(i, -1);
        }
        array.recycle();
        return result;
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationRepeat();

        void onAnimationEnd();
    }
}
