/*
 * Bounded pool of reusable FrameInfo objects held through soft references, so the collector may
 * clear idle entries under memory pressure; every access locks the cache. obtain hands out the
 * oldest pooled entry or a new object, and recycle keeps an object only while the pool is below
 * capacity.
 */
package com.lemon.faceu.common.media;

import com.lemon.media.data.FrameInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * FrameInfo对象池
 */
public class FrameCache {

    private int capacity;
    List<SoftReference<FrameInfo>> pool;

    public FrameCache(int size) {
        capacity = size;
        pool = new ArrayList<>();
    }

    public FrameInfo obtain() {
        synchronized (this) {
            if (pool.size() > 0){
                SoftReference<FrameInfo> ref = pool.remove(0);
                // A cleared reference is simply dropped and a new object made; later entries are
                // not tried.
                FrameInfo info = ref.get();
                if (info != null) {
                    return info;
                }
            }
        }
        return new FrameInfo();
    }


    public void recycle(FrameInfo info) {
        synchronized (this) {
            if (pool.size() < capacity) {
                pool.add(new SoftReference<>(info));
            }
        }
    }

    public void clear() {
        synchronized (this) {
            pool.clear();
        }
    }
}
