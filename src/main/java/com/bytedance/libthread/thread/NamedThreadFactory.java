/*
 * Creates pool threads named with a base name and a running sequence, for example "base-1",
 * "base-2", with a fixed daemon flag. Each thread applies the configured Android process priority
 * to itself before running the pool's worker.
 */
package com.bytedance.libthread.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private String threadName;
    private boolean daemon;
    private int priority;
    /**
     * Starts at 0; incrementAndGet gives the first thread suffix 1 and stays unique across
     * concurrent calls.
     */
    private AtomicInteger threadSeq = new AtomicInteger();

    NamedThreadFactory(String name, boolean isDaemon, int priority) {
        this.threadName = name;
        this.daemon = isDaemon;
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The Linux priority must be applied from within the new thread itself
                setThreadPriority(priority);
                runnable.run();
            }
        });
        // 原子性
        t.setName(threadName + "-" + threadSeq.incrementAndGet());
        t.setDaemon(daemon);
        return t;
    }

    private void setThreadPriority(int threadPriority) {
        try {
            // Any failure is only printed, and the thread keeps running at its inherited priority.
            android.os.Process.setThreadPriority(threadPriority);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
