/*
 * Coalesces repeated requests into one callback on the main thread. scheduleTrigger drops any
 * queued message with code 272 and posts a new one. The handler is bound to the main looper; it
 * resolves its weak reference to the owner and calls the listener's onTrigger, doing nothing if
 * the owner was collected or the listener is null.
 */
package com.lemon.faceu.filter.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class DelayedTrigger {
    private TriggerListener listener;
    private TriggerHandler handler;

    private static class TriggerHandler extends Handler {
        /**
         * Held weakly so a queued message does not by itself keep the owner and its listener
         * reachable.
         */
        private WeakReference<DelayedTrigger> ownerRef;

        private TriggerHandler(Looper looper, DelayedTrigger delayedTrigger) {
            super(looper);
            this.ownerRef = new WeakReference(delayedTrigger);
        }

        public void handleMessage(Message msg) {
            if (this.ownerRef == null) {
                return;
            }
            DelayedTrigger owner = (DelayedTrigger) this.ownerRef.get();
            if (owner == null || owner.listener == null) {
                return;
            }
            // Only code 272 reaches the listener; any other message is ignored.
            switch (msg.what) {
                case 272:
                    owner.listener.onTrigger();
                    return;
                default:
                    return;
            }
        }
    }

    public interface TriggerListener {
        void onTrigger();
    }

    public DelayedTrigger(TriggerListener triggerListener) {
        this.listener = triggerListener;
        this.handler = new TriggerHandler(Looper.getMainLooper(), this);
    }

    // Collapses pending triggers into a single one posted on the main thread.
    public void scheduleTrigger() {
        this.handler.removeMessages(272);
        this.handler.sendEmptyMessage(272);
    }
}
