package com.lemon.faceu.openglfilter.core;

import android.content.Context;

import com.lemon.faceu.sdk.cache.DiskCache;

/**
 * Starts the filter library: keeps the application context (ContextHolder) and the disk cache the
 * filters' resources are stored in.
 */
public class FilterResManager {
    private static DiskCache sResCache;

    public static void init(Context context, DiskCache resCache) {
        ContextHolder.setContext(context);
        sResCache = resCache;
    }
}
