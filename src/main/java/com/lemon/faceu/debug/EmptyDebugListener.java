/*
 * Provides one shared DebugListener whose callbacks all do nothing, so callers can hold a non-null
 * listener instead of checking for null before each event.
 */
package com.lemon.faceu.debug;

import android.support.annotation.NonNull;

public class EmptyDebugListener implements DebugListener {

    /**
     * The JVM creates INSTANCE only when getInstance first touches Holder. Class initialization
     * makes this lazy creation thread-safe without locking.
     */
    static class Holder {
        static final EmptyDebugListener INSTANCE = new EmptyDebugListener();
    }

    /**
     * Private, so getInstance is the only way to get this listener.
     */
    private EmptyDebugListener() {
    }

    public static DebugListener getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onDelayChanged(long delayMs, boolean enabled) {

    }

    @Override
    public void onUploadFailed(@NonNull String type) {
    }

    @Override
    public void onIntervalChanged(long intervalMs) {

    }

    @Override
    public void onConfigUpdated(DebugConfig debugConfig) {

    }

    @Override
    public void onUploadStart(@NonNull String type) {

    }

    @Override
    public void onUploadSuccess(@NonNull String type) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCacheMiss(@NonNull String type) {
    }

    @Override
    public void onCacheHit(@NonNull String type) {
    }

    @Override
    public void onNetworkChanged(@NonNull String type) {
    }

    @Override
    public void onPageEnter(@NonNull String pageName) {
    }

    @Override
    public void onPageExit(@NonNull String pageName) {
    }
}
