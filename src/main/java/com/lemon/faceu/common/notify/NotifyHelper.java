/*
 * Queues notification messages and shows them one at a time through registered callbacks. Pending
 * messages sit on a stack, so the most recently pushed one goes first. tryStartShow takes one only
 * when the current message's display time has run out and at least one callback exists. It then
 * offers the message to every callback on the main looper. If any callback accepts it, the show
 * time is recorded and the timer calls tryStartShow again after that length; otherwise the message
 * is pushed back.
 */
package com.lemon.faceu.common.notify;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.TimerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class NotifyHelper {
    private static String TAG = "InnerNotifyHelper";

    /**
     * Changed and copied only while holding the lock on this instance, so callbacks can be added
     * or removed from any thread.
     */
    private List<Callback2> callbacks = new ArrayList<>();

    private TimerHandler scheduler;

    private Stack<Message2> pendingItems = new Stack<>();
    private Message2 currentItem;
    /**
     * Millisecond timestamp of the last accepted display, compared with currentItem.length.
     */
    private long lastShowTime;

    private Handler mainHandler;

    public NotifyHelper() {
        TimerHandler.TickListener listener = new TimerHandler.TickListener() {
            @Override
            public void onTick() {
                tryStartShow();
            }
        };
        scheduler = new TimerHandler(Looper.getMainLooper(), listener);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void addCallback(@NonNull Callback2 callback) {
        synchronized (this) {
            Logger2.d(TAG, "addInnerNotifyCallBack");
            callbacks.add(callback);
        }
    }

    public void removeCallback(@NonNull Callback2 callback) {
        synchronized (this) {
            Logger2.d(TAG, "removeInnerNotifyCallBack");
            callbacks.remove(callback);
        }
    }

    static class Message2 {
        public String text;
        public int color;
        /**
         * Display duration in milliseconds, used for the elapsed-time check and the timer delay.
         */
        public int length;
        public int id;
    }

    public interface Callback2 {
        /**
         * Returns true when this callback displayed the message.
         */
        boolean show(String text, int color, int duration, int id);
    }

    public void tryStartShow() {
        // Example: with length 3000 and the last show 1000 ms ago, this returns and the message
        // stays in place.
        if (currentItem != null && (System.currentTimeMillis() - lastShowTime < currentItem.length)) {
            Logger2.d(TAG, "tryStartShow, return, stillshow,text:%s", currentItem.text);
            return;
        }
        if (pendingItems.size() <= 0) {
            Logger2.d(TAG, "tryStartShow, return, no item in stack");
            return;
        }
        if (callbacks.size() == 0) {
            Logger2.d(TAG, "tryStartShow, return, CallBack null");
            return;
        }

        final Message2 item = pendingItems.pop();
        currentItem = item;
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Snapshot taken under the lock, so a callback that adds or removes callbacks
                // during the loop does not disturb it.
                List<Callback2> callbackList = new ArrayList<>();
                boolean isHandled = false;
                synchronized (NotifyHelper.this) {
                    callbackList.addAll(callbacks);
                }
                for (int i = 0; i < callbackList.size(); i++) {
                    if (callbackList.get(i).show(item.text, item.color, item.length, item.id)) {
                        isHandled = true;
                    }
                }
                if (isHandled) {
                    lastShowTime = System.currentTimeMillis();
                    scheduler.schedule(item.length);
                } else {
                    // Returned to the top of the stack so a later tryStartShow call can try again.
                    pendingItems.push(item);
                }
            }
        });

    }
}
