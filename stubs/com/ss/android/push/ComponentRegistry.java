/* Stand-in for the push SDK's component registry (com.ss.android.push, not served): the names of
 * the push channel's receiver and service, and which push processes were registered. No push
 * service runs. */
package com.ss.android.push;

import java.util.LinkedHashSet;
import java.util.Set;

public class ComponentRegistry {
    protected static final Set<String> sComponentNames = new LinkedHashSet<>();
    private static boolean pushServiceRegistered;
    private static boolean pushProcessRegistered;

    public static synchronized void registerPushService(boolean isSilent) {
        pushServiceRegistered = true;
    }

    public static synchronized void registerPushProcess() {
        pushProcessRegistered = true;
    }
}
