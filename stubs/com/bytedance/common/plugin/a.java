/* Stand-in for the plugin framework's config base (com.bytedance.common.plugin.a, obfuscated names
 * kept as the app's PluginConfig uses them): the plugins the app declares (e), the records to
 * install (f) and the default update json (a). */
package com.bytedance.common.plugin;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.ResourceType;
import com.bytedance.common.plugin.framework.model.d;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {

    public static final Map<String, a_2> e = new ConcurrentHashMap<>();
    public static final List<d> f = new CopyOnWriteArrayList<>();
    public static String a;

    /** One declared plugin: its package, proxy class, resource and process type. */
    public static class a_2 {
        public final String packageName;
        public final String proxyClass;
        public final ResourceType resourceType;
        public final ProcessType processType;
        public final String processNameSuffix;

        public a_2(String packageName, String proxyClass, ResourceType resourceType, ProcessType processType,
                   String processNameSuffix) {
            this.packageName = packageName;
            this.proxyClass = proxyClass;
            this.resourceType = resourceType;
            this.processType = processType;
            this.processNameSuffix = processNameSuffix;
        }
    }
}
