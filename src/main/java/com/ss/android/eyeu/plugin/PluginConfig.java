/*
 * Fills the plugin framework's inherited static tables with a single plugin, the socket channel
 * plugin. It adds an entry that maps the package name to its proxy class, to run in the WORK
 * process whose name ends in ":push". It adds a record that points to the bundled APK asset with
 * its version code and checksum. It also sets inherited field a to a JSON update description for
 * the same package. PluginInstaller and ImManager call registerPlugins before or during plugin
 * installation.
 */
package com.ss.android.eyeu.plugin;

import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.ResourceType;
import com.bytedance.common.plugin.framework.model.d;

public class PluginConfig extends com.bytedance.common.plugin.a {

    public static void registerPlugins() {
        // The entry names the proxy interface class that the plugin is reached through, and marks
        // the resource type as PLUGIN.
        com.bytedance.common.plugin.a.a_2 entry = new com.bytedance.common.plugin.a.a_2("com.bytedance.common.plugin.wschannel",
        "com.bytedance.common.plugin.faces.WsChannelProxy",
        ResourceType.PLUGIN,
        ProcessType.WORK,
        ":push");
        e.put("com.bytedance.common.plugin.wschannel", entry);
        // The record adds the plugin implementation class, the asset path of the bundled APK, a
        // version code of 112, an MD5 string and the APP resource type. This record list, f, is
        // what PluginInstaller.tryInstall hands to the plugin manager.
        d record = new d("com.bytedance.common.plugin.wschannel",
        "file:///android_assets/ss_plugins/ss_plugin_wschannel.apk",
        "com.bytedance.common.plugin.faces.WsChannelProxy",
        "com.bytedance.common.plugin.wschannel.WsChannelPlugin",
        112,
        "26826d1d8240b5b6853ee216eb7e2331",
        ResourceType.APP,
        ProcessType.WORK,
        ":push");
        f.add(record);
        // The JSON repeats the package, proxy class and plugin class, and gives its own version
        // code, checksum, resource and process type numbers and download location.
        a = "{\n    \"message\": \"success\", \n    \"data\": {\n        \"update_plugins\": [\n            {\n                \"package_name\": \"com.bytedance.common.plugin.wschannel\", \n                \"proxy_class\": \"com.bytedance.common.plugin.faces.WsChannelProxy\", \n                \"plugin_class\": \"com.bytedance.common.plugin.wschannel.WsChannelPlugin\", \n                \"apk_version_code\": 105, \n                \"apk_md5\": \"b1e48327c7768ea348cf1e69fe600190\", \n                \"resources_type\": 1, \n                \"process_type\": 2, \n                \"process_name_suffix\": \":push\", \n                \"download_url\": \"http://downloads.example/site/download/app/pl/ss_plugin_wschannel_105.pl\"\n            }\n        ]\n    }\n}";
    }
}
