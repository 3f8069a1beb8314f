/* Stand-in for the plugin framework's plugin manager (com.bytedance.common.plugin.framework.a_2,
 * obfuscated names kept as the app calls them). Plugin apks are not loaded: the channel they carry
 * is built into the app (the wschannel stand-in), so installing a record marks its plugin loaded. */
package com.bytedance.common.plugin.framework;

import android.content.Context;

import com.bytedance.common.plugin.framework.model.d;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {

    private static a_2 sInstance;
    private static final Map<String, d> sLoaded = new ConcurrentHashMap<>();

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    /** Init once with the host context. */
    public static synchronized void a(Context context) {
        if (sInstance == null) {
            sInstance = new a_2(context);
        }
    }

    /** The manager, or null before init. */
    public static a_2 a() {
        return sInstance;
    }

    /** Installs the records. */
    public void a(List<d> records) {
        for (d record : records) {
            sLoaded.put(record.packageName, record);
        }
    }

    /** The loaded plugin of the package, or null. */
    public static d a(String packageName) {
        return sLoaded.get(packageName);
    }
}
