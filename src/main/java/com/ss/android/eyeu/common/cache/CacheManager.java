package com.ss.android.eyeu.common.cache;

import com.ss.android.eyeu.common.cache.data.CloudFileCache;
import com.ss.android.eyeu.common.cache.impl.FriendCache;

import java.util.HashMap;

/**
 * Hands out the app's caches by class: friends (FriendCache) and cloud files (CloudFileCache), both
 * kept in eyeu.db.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    private final HashMap<Class, Object> caches = new HashMap<>();

    private CacheManager() {
        caches.put(FriendCache.class, new FriendCache());
        caches.put(CloudFileCache.class, new CloudFileCache());
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /** the cache of that class, or null for a class that is no cache */
    public <T> T get(Class<T> cls) {
        return cls.cast(caches.get(cls));
    }
}
