package com.lemon.faceu.plugin.camera.controller;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

/**
 * Capture locks of the camera views: a view takes one picture at a time. The caller acquires the
 * view's lock before a capture and releases it once the picture is handed on.
 */
public final class BeautifyController {
    public static final BeautifyController INSTANCE = new BeautifyController();

    private final Map<Object, Semaphore> captureLocks = new WeakHashMap<>();

    private BeautifyController() {
    }

    /** The view's capture lock, made (fair or not) on the first call for that view. */
    public synchronized Semaphore obtainCaptureLock(Object cameraView, boolean fair) {
        Semaphore lock = captureLocks.get(cameraView);
        if (lock == null) {
            lock = new Semaphore(1, fair);
            captureLocks.put(cameraView, lock);
        }
        return lock;
    }
}
