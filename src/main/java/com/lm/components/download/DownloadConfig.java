/*
 * Default download settings: no custom executor, HTTP client or user agent, connect and read
 * timeouts of 15000 and 20000, no retries and no speed limit; DownloadManager2 skips null, empty
 * and zero values.
 */
package com.lm.components.download;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

public class DownloadConfig {
    public static final DownloadConfig INSTANCE = new DownloadConfig();

    public ExecutorService getExecutorService() {
        return null;
    }

    public OkHttpClient getOkHttpClient() {
        return null;
    }

    public String getUserAgent() {
        return null;
    }

    public long getConnectTimeout() {
        return 15000;
    }

    public long getReadTimeout() {
        return 20000;
    }

    public int getRetryCount() {
        return 0;
    }

    public long getDownloadSpeedLimit() {
        return 0;
    }
}
