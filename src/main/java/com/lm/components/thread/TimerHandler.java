/*
 * Drives a one-shot or repeating tick on a given Looper. It sends itself empty messages with what
 * 0 and calls the listener from handleMessage. schedule and scheduleRepeating cancel pending ticks
 * first, so only one timer runs at a time. idle reports whether no tick is pending or repeating.
 */
package com.lm.components.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimerHandler extends Handler {

    TickListener listener;
    long interval;
    boolean repeating = false;
    boolean idle = true;

    public TimerHandler(Looper looper, TickListener listener) {
        super(looper);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // idle is set before the listener runs, and repeating is read again after it, so a
        // listener that calls cancel or schedule inside onTick decides what follows.
        if (!repeating)
            idle = true;
        if (listener != null)
            listener.onTick();

        if (repeating)
            sendEmptyMessageDelayed(0, interval);
    }

    public void schedule(long delay) {
        cancel();

        idle = false;
        repeating = false;
        sendEmptyMessageDelayed(0, delay);
    }

    public void scheduleRepeating(long first, long interval) {
        cancel();

        idle = false;
        this.interval = interval;
        repeating = true;
        // For example, scheduleRepeating(100, 500) ticks at about 100 ms, then 600 ms, then 1100
        // ms; each next message is sent only after the previous tick returns.
        sendEmptyMessageDelayed(0, first);
    }

    public void cancel() {
        while (hasMessages(0)) removeMessages(0);
        repeating = false;
        idle = true;
    }

    public boolean isIdle() {
        return idle;
    }

    public interface TickListener {
        void onTick();
    }
}
