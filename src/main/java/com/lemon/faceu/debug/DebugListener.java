/*
 * Callback contract for debug events: upload start, success and failure, cache hits and misses,
 * network changes, delay and interval changes, config updates, reset, and page enter and exit.
 * Every type or page-name argument is marked NonNull.
 */
package com.lemon.faceu.debug;

import android.support.annotation.NonNull;

public interface DebugListener {
    void onUploadStart(@NonNull String type);

    void onUploadSuccess(@NonNull String type);

    void onDelayChanged(long delayMs, boolean enabled);

    void onUploadFailed(@NonNull String type);

    void onReset();

    void onCacheMiss(@NonNull String type);

    void onCacheHit(@NonNull String type);

    void onNetworkChanged(@NonNull String type);

    void onIntervalChanged(long intervalMs);

    void onConfigUpdated(DebugConfig debugConfig);

    void onPageEnter(@NonNull String pageName);

    void onPageExit(@NonNull String pageName);

}
