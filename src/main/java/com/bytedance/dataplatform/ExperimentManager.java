/*
 * A static entry point that creates one ExperimentRefresher on the Scheduler thread and forwards
 * refresh to it. init is synchronized, and only its first call submits work. refresh waits on that
 * work with get before using the instance.
 */
package com.bytedance.dataplatform;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class ExperimentManager {
    private static volatile ExperimentRefresher instance;
    private static volatile Future initTask;

    public static synchronized void init(final Context context, final String configUrl, final ExperimentFetcher fetcher, final ExperimentReporter reporter) {
        // Later calls are ignored even when they pass a different URL, fetcher or reporter.
        if (initTask != null) {
            return;
        }
        initTask = Scheduler.executor.submit(new Callable<Object>() {
            @Override
            public Object call() {
                instance = new ExperimentRefresher(context.getApplicationContext(), configUrl, fetcher, reporter);
                return null;
            }
        });
    }

    public static void refresh() {
        if (initTask == null) {
            // refresh requires init to have run first.
            throw new RuntimeException("ExperimentManager has not been init (refresh)");
        }
        try {
            // Blocks the caller until construction finishes. Any failure is swallowed here.
            initTask.get();
        } catch (Exception e) {
            // ignored
        }
        instance.refresh();
    }
}
