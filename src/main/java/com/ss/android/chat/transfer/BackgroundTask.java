/*
 * Runs subclass run bodies on a shared pool, and runOnMainThread posts follow-up work to the main
 * looper.
 */
package com.ss.android.chat.transfer;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask implements ExecutableTask {

    /**
     * One pool shared by all BackgroundTask instances, with threads from PriorityThreadFactory and
     * one thread per available processor. Tasks beyond the thread count wait in the pool's queue.
     */
    private static ExecutorService executor;

    static {
        PriorityThreadFactory priorityThreadFactory = new PriorityThreadFactory(Thread.MAX_PRIORITY);
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), priorityThreadFactory);
    }

    @Override
    public void execute2() {
        executor.execute(this);
    }

    protected void runOnMainThread(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
