/*
 * Tracks a show/hide state and turns each change into message 16 (show) or 17 (hide), posted to a
 * handler on the main looper that then calls the listener's onShow or onHide on the main thread.
 * State 0 is hidden, 1 is shown and 2 is held. Hold pins state 2 so the show handler won't lower
 * it to 1. update toggles when the same key comes again, re-shows while active when a different
 * key comes, and forces a hide when the duration is 10000. Every send first removes pending 16 and
 * 17, so only the latest request is delivered.
 */
package com.lemon.faceu.uimodule.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HoldController {
    private HoldListener listener;
    private Handler mHandler;
    private long duration = 0;
    private int key = -1;
    private int state = 0;

    public HoldController(HoldListener listener) {
        this.listener = listener;
        mHandler = new HoldHandler(Looper.getMainLooper(), this);
    }

    public void configure(long duration, int key) {
        this.duration = duration;
        this.key = key;
    }

    public void refresh(long duration) {
        update(duration, this.key);
    }

    /**
     * Example: with key 3 active, update(5000, 3) hides; update(5000, 4) while active re-sends
     * show; a different key while hidden posts nothing. The new duration and key are stored in
     * every case.
     */
    public void update(long duration, int key) {
        if (duration == 10000L) {
            mHandler.removeMessages(16);
            mHandler.removeMessages(17);
            mHandler.sendEmptyMessage(17);
        } else if (this.key == key) {
            if (this.isActive()) {
                this.deactivate();
            } else {
                this.activate();
            }
        } else if (this.isActive()) {
            this.activate();
        }

        this.duration = duration;
        this.key = key;
    }

    /**
     * Repeated calls while held post nothing more.
     */
    public void hold() {
        if (this.state == 2)
            return;

        this.state = 2;
        mHandler.removeMessages(17);
        mHandler.removeMessages(16);
        mHandler.sendEmptyMessage(16);
    }


    public void finish() {
        this.deactivate();
    }

    /**
     * With duration 10000 the state becomes 1 but no show message is posted.
     */
    public void start(long duration) {
        this.duration = duration;
        this.state = 1;
        if (duration != 10000L) {
            this.mHandler.removeMessages(16);
            this.mHandler.removeMessages(17);
            this.mHandler.sendEmptyMessage(16);
        }

    }

    private void activate() {
        this.state = 1;
        mHandler.removeMessages(16);
        mHandler.removeMessages(17);
        mHandler.sendEmptyMessage(16);
    }

    private void deactivate() {
        this.state = 0;
        mHandler.removeMessages(16);
        mHandler.removeMessages(17);
        mHandler.sendEmptyMessage(17);
    }

    private boolean isActive() {
        return this.state != 0;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getStatus() {
        return this.state;
    }

    public static interface HoldListener {
        void onShow();

        void onHide();
    }

    /**
     * Holds the controller weakly so pending messages don't keep it alive; messages are dropped
     * once it is collected or has no listener.
     */
    private static class HoldHandler extends Handler {
        private WeakReference<HoldController> ownerRef;

        private HoldHandler(Looper looper, HoldController owner) {
            super(looper);
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.ownerRef == null) {
               return;
            }

            HoldController controller = ownerRef.get();
            if (controller == null || controller.listener == null) {
               return;
            }

            switch (message.what) {
                case 16:
                    if (controller.state != 2) {
                       controller.state = 1;
                    }

                    controller.listener.onShow();
                    break;
                case 17:
                    // With duration 10000 a hide leaves the state unchanged, so isActive can still
                    // be true after onHide.
                    if (controller.duration != 10000L) {
                       controller.state = 0;
                    }

                    controller.listener.onHide();
                    break;
                default:
                   break;
            }
        }
    }
}
