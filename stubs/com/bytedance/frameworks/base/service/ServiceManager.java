/* Stand-in for the maker's frameworks ServiceManager (com.bytedance.frameworks.base.service): a
 * registry of services by their interface. */
package com.bytedance.frameworks.base.service;

import java.util.HashMap;
import java.util.Map;

public final class ServiceManager {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceManager() {
    }

    public static synchronized <T> void registerService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        return (T) SERVICES.get(type);
    }
}
