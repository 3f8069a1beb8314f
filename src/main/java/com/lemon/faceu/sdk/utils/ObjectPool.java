package com.lemon.faceu.sdk.utils;

import java.util.ArrayDeque;

/** Keeps up to {@code capacity} returned objects for reuse; makes new ones when empty. */
public abstract class ObjectPool<T> {

    private final int capacity;
    private final ArrayDeque<T> pool = new ArrayDeque<>();

    public ObjectPool(int capacity) {
        this.capacity = capacity;
    }

    protected abstract T newInstance();

    public synchronized T obtain() {
        T obj = pool.poll();
        return obj != null ? obj : newInstance();
    }

    public synchronized void cache(T obj) {
        if (obj != null && pool.size() < capacity) {
            pool.push(obj);
        }
    }
}
