/*
 * Holds at most five values keyed by string in an Android LruCache, passing each through the
 * subclass's cloneObject both when stored and when returned. It also creates three empty lists and
 * a Handler bound to the main looper.
 */
package com.lemon.faceu.common.database;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.LinkedList;

public abstract class StringLruCache<T> {
    LinkedList<Object>[] listeners = new LinkedList[3];
    LruCache<String, T> cache;
    Handler mUiHandler;

    public StringLruCache() {
        for (int i = 0; i < 3; i++) {
            listeners[i] = new LinkedList<>();
        }
        cache = new LruCache<>(5);
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    protected void put(String key, T value) {
        cache.put(key, cloneObject(value));
    }

    protected T get(String key) {
        T value = cache.get(key);
        return value == null ? null : cloneObject(value);
    }

    protected abstract T cloneObject(T value);
}
