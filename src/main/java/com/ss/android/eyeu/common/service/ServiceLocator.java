package com.ss.android.eyeu.common.service;

import com.ss.android.eyeu.common.cache.CacheManager;
import com.ss.android.eyeu.common.cache.data.CloudFileCache;
import com.ss.android.eyeu.common.service.api.CloudFileApi;

import java.util.HashMap;
import java.util.Map;

/** Hands out the app's services by their interface: the cloud files come from CloudFileCache. */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    private final Map<Class, Object> services = new HashMap<>();

    private ServiceLocator() {
        services.put(CloudFileApi.class, CacheManager.getInstance().get(CloudFileCache.class));
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    /** the service of that interface, or null */
    public Object getService(Class cls) {
        return services.get(cls);
    }
}
