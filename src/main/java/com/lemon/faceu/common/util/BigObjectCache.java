/*
 * Keeps one process-wide SparseArray of objects keyed by int, built lazily through the holder
 * class and seeded with a last-used key read from system config storage; clear removes a single
 * entry.
 */
package com.lemon.faceu.common.util;

import android.util.SparseArray;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

/**
 * 大型对象缓存
 */
public class BigObjectCache {

    private int lastUsedKey;

    private SparseArray<Object> cache;

    public static BigObjectCache getInstance(){
        return BigObjectCacheHolder.instance;
    }

    private BigObjectCache(){
        lastUsedKey = KVSysConfigStorage.getInstance().getInt(14, 0);
        // A stored key at or above 268435455 restarts the count at 0.
        if(lastUsedKey >= 268435455){
            lastUsedKey = 0;
        }
        cache = new SparseArray<>();
        Logger2.d("BigObjectCache", "lastUsedKey: " + lastUsedKey);
    }

    public void clear(int key){
        if(cache.get(key) != null){
            cache.remove(key);
        }
    }

    private static class BigObjectCacheHolder{
        public static BigObjectCache instance = new BigObjectCache();
    }
}
