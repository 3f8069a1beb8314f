/*
 * Wraps a runnable so that, while it runs, the worker thread is renamed to "ThreadTask-" plus the
 * given name, then restored. A volatile cancelled flag lets another thread stop the task before it
 * starts.
 */
package com.bytedance.libthread.thread;

/**
 * Named and cancellable task
 *
 */
public class NamedTask implements Runnable {

    private Runnable task;
    private String taskName;
    private long startTime;

    private volatile boolean cancelled;

    NamedTask(Runnable task, String taskName) {
        this.task = task;
        this.taskName = "ThreadTask-" + taskName;
        this.startTime = System.currentTimeMillis();
        this.cancelled = false;
    }

    public Runnable getTask() {
        return task;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        // Cancellation only takes effect if it is set before run begins; a task already running is
        // not interrupted.
        if (cancelled) {
            return;
        }
        long wait = System.currentTimeMillis() - startTime;
        Thread currentThread = Thread.currentThread();
        String name = currentThread.getName();
        currentThread.setName(taskName);
        task.run();
        currentThread.setName(name);
    }
}
