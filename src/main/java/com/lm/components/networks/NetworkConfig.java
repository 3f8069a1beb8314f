/*
 * Abstract app-supplied configuration for the networking layer. It lends a lazily built shared
 * thread pool and common headers (none by default), supplies the log delegate that
 * NetworkConfigHolder installs, and declares a hook for abvers changes.
 */
package com.lm.components.networks;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public abstract class NetworkConfig {

    private ThreadPoolExecutor executor = null;

    @NonNull
    public ExecutorService getExecutor() {
        if (executor == null) {
                // Cached-pool shape: no core threads, an unbounded maximum, and idle threads end
                // after 60 seconds, while the SynchronousQueue hands each task straight to a free
                // or new non-daemon thread.
                executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(), Util.threadFactory("Faceu OkHttp Dispatcher", false));
        }
        return executor;
    }

    // 共用的http header
    @NonNull
    public Map<String, String> getCommonHeaders() {
        return Collections.emptyMap();
    }

    public abstract void onAbversChanged(String abvers);

    protected LogDelegate createLogDelegate() {
        // 日志函数 需要额外定义
        return new LogDelegate();
    }
}
