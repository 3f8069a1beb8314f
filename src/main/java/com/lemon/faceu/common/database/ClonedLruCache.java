/*
 * Keeps at most five values keyed by long in an Android LruCache, passing each value through the
 * subclass's cloneObject both when it is stored and when it is returned, so callers never hold the
 * cached instance. Three listener lists, indexed by event number, receive change notifications.
 */
package com.lemon.faceu.common.database;

import android.util.LruCache;

import java.util.LinkedList;

public abstract class ClonedLruCache<T> {
    /**
     * Event numbers must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    LinkedList<Listener>[] listeners = new LinkedList[3];
    LruCache<Long, T> cache;

    public interface Listener {
        void onChanged(int type, long value, long extra);
    }

    public ClonedLruCache() {
        for (int i = 0; i < 3; i++) {
            listeners[i] = new LinkedList<>();
        }
        cache = new LruCache<>(5);
    }

    protected void put(long key, T value) {
        cache.put(key, cloneObject(value));
    }

    protected T get(long key) {
        T value = cache.get(key);
        return value == null ? null : cloneObject(value);
    }

    protected void remove(long key) {
        cache.remove(key);
    }

    protected void addListener(int event, Listener listener) {
        synchronized (this) {
            listeners[event].add(listener);
        }
    }

    protected void removeListener(int event, Listener listener) {
        synchronized (this) {
            listeners[event].remove(listener);
        }
    }

    protected void notifyListeners(int event, long key, long errorCode) {
        // Listeners are copied under the lock and then called outside it, so a callback can add or
        // remove listeners without a ConcurrentModificationException.
        LinkedList<Listener> list = new LinkedList<>();
        synchronized (this) {
            for (Listener l : listeners[event]) {
                list.add(l);
            }
        }
        for (Listener l : list) {
            l.onChanged(event, key, errorCode);
        }
    }

    protected abstract T cloneObject(T value);
}
