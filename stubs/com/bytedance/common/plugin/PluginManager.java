/* Stand-in for the plugin framework's entry (com.bytedance.common.plugin.PluginManager): holds the
 * app's plugin host. */
package com.bytedance.common.plugin;

public class PluginManager {

    private static b sHost;

    public static void setPluginHost(b host) {
        sHost = host;
    }

}
