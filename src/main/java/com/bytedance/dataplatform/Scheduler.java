/*
 * A single-thread scheduled executor shared by init and fetch work, so these tasks never overlap.
 * scheduleRepeating waits interval milliseconds after each run ends, not between starts.
 */
package com.bytedance.dataplatform;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Scheduler {
    static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static Future scheduleRepeating(Runnable task, long initDelay, long interval) {
        return Scheduler.executor.scheduleWithFixedDelay(task, initDelay, interval, TimeUnit.MILLISECONDS);
    }
}
