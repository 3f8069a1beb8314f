/* Stand-in for the plugin framework's update helper (com.bytedance.common.plugin.framework.update.c,
 * obfuscated names kept as the app calls them). No plugin server is asked: the check registers the
 * app's plugin config (b.a()) and installs it (b.a(false)). */
package com.bytedance.common.plugin.framework.update;

import android.content.Context;

import com.bytedance.common.plugin.framework.model.ProcessType;

public class c {

    /** What the update check reports to the app. */
    public interface b {
        /** Register the plugin config. */
        void a();

        /** The plugin of the package was downloaded. */
        void a(String packageName);

        /** Install the plugins now. */
        void a(boolean force);
    }

    public static void a(Context context, int updateVersionCode, int manifestVersionCode, ProcessType processType, b callback) {
        callback.a();
        callback.a(false);
    }

    /** Marks the plugin of the package in use; with no apk loaded there is nothing to hold back. */
    public static void a(String packageName) {
    }
}
