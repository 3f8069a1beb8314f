/* Stand-in for the maker's frameworks service registry (obfuscated name kept as the code calls
 * it; ServiceManager): a(type, service) registers a service under its interface. */
package com.bytedance.frameworks.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {

    private static final Map<Class<?>, List<Object>> SERVICES = new HashMap<>();

    private a() {
    }

    public static synchronized <T> void a(Class<T> type, T service) {
        List<Object> list = SERVICES.get(type);
        if (list == null) {
            list = new ArrayList<>();
            SERVICES.put(type, list);
        }
        if (!list.contains(service)) {
            list.add(service);
        }
    }
}
