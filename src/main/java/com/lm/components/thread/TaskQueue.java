package com.lm.components.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds runnables that must wait (until a screen is resumed or visible); rerun runs them in the
 * order they were added and empties the queue.
 */
public class TaskQueue {
    private final List<Runnable> runnables = new ArrayList<>();

    public synchronized void addRunnable(Runnable runnable) {
        runnables.add(runnable);
    }

    public void rerun() {
        List<Runnable> pending;
        synchronized (this) {
            pending = new ArrayList<>(runnables);
            runnables.clear();
        }
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }
}
