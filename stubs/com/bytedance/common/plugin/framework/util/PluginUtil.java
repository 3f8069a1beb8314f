/* Stand-in for the plugin framework's PluginUtil: the process that runs WORK plugins is the push
 * process (the suffix the app's plugin config gives). */
package com.bytedance.common.plugin.framework.util;

public class PluginUtil {

    public static boolean isWorkProcess(String processName) {
        return processName != null && processName.endsWith(":push");
    }
}
