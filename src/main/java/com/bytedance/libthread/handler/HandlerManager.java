/*
 * Hands out Handlers bound to the main looper or to one of three lazily started HandlerThreads,
 * chosen by HandlerType. A request with a name returns the handler cached under that name while
 * its looper thread is alive; otherwise a new handler is built and, if named, cached.
 * obtainHandler is synchronized and is the only caller of the private looper getters, so thread
 * creation and cache updates are serialized through it.
 */
package com.bytedance.libthread.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage all handlers
 *
 */
public class HandlerManager {

    /**
     * Name-keyed cache of handlers; entries are only overwritten, never removed.
     */
    private static Map<String, Handler> handlerMap = new HashMap<>();

    private HandlerThread immediateThread;
    private HandlerThread normalThread;
    private HandlerThread backgroundThread;

    private HandlerManager() {
    }

    private static class InstanceHolder {
        public static final HandlerManager INSTANCE = new HandlerManager();
    }

    public static HandlerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized Handler obtainHandler(@NonNull HandlerType type, @Nullable String handlerName) {
        // A null or empty name skips the cache entirely, so each such call builds a new handler.
        if (!TextUtils.isEmpty(handlerName) && handlerMap.containsKey(handlerName)) {
            Handler mapHandler = handlerMap.get(handlerName);
            // A handler whose looper thread has died is not reused; a new one replaces it under
            // the same name.
            if (mapHandler != null && mapHandler.getLooper().getThread().isAlive()) {
                return mapHandler;
            }
        }
        Handler wrapper = new LooperHandler(getLooper(type));

        if (!TextUtils.isEmpty(handlerName)) {
            handlerMap.put(handlerName, wrapper);
        }
        return wrapper;
    }

    private Looper getLooper(@NonNull HandlerType type) {
        switch (type) {
            case IMMEDIATE:
                return getImmediateLooper();
            case BACKGROUND:
                return getBackgroundLooper();
            case MAIN:
                return Looper.getMainLooper();
            case NORMAL:
                return getNormalLooper();
        }
        // Any type not matched above falls back to the normal looper.
        return getNormalLooper();
    }

    private Looper getImmediateLooper() {
        // The thread is created when first needed and recreated if it has died;
        // HandlerThread.getLooper then waits until the new looper is prepared.
        if (immediateThread == null || !immediateThread.isAlive()) {
            immediateThread = new HandlerThread(HandlerType.IMMEDIATE.name(), getThreadPriority(HandlerType.IMMEDIATE));
            immediateThread.start();
        }
        return immediateThread.getLooper();
    }

    private Looper getBackgroundLooper() {
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread(HandlerType.BACKGROUND.name(), getThreadPriority(HandlerType.BACKGROUND));
            // The background looper thread is a daemon, so it does not keep the JVM alive on its
            // own.
            backgroundThread.setDaemon(true);
            backgroundThread.start();
        }
        return backgroundThread.getLooper();
    }

    private Looper getNormalLooper() {
        if (normalThread == null || !normalThread.isAlive()) {
            normalThread = new HandlerThread(HandlerType.NORMAL.name(), getThreadPriority(HandlerType.NORMAL));
            normalThread.start();
        }
        return normalThread.getLooper();
    }

    /**
     * Maps a type to an Android process priority; MAIN has no case and gets the default, though
     * the main looper never uses this value.
     */
    private static int getThreadPriority(@NonNull HandlerType type) {
        switch (type) {
            case NORMAL:
                return Process.THREAD_PRIORITY_DEFAULT;
            case BACKGROUND:
                return Process.THREAD_PRIORITY_BACKGROUND;
            case IMMEDIATE:
                return Process.THREAD_PRIORITY_FOREGROUND;
        }
        return Process.THREAD_PRIORITY_DEFAULT;
    }

}
