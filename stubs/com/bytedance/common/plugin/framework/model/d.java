/* Stand-in for the plugin framework's update record (com.bytedance.common.plugin.framework.model.d,
 * obfuscated name kept as the app's PluginConfig makes it): one plugin apk to install. */
package com.bytedance.common.plugin.framework.model;

public class d {
    public final String packageName;
    public final String apkUri;
    public final String proxyClass;
    public final String pluginClass;
    public final int versionCode;
    public final String apkMd5;
    public final ResourceType resourceType;
    public final ProcessType processType;
    public final String processNameSuffix;

    public d(String packageName, String apkUri, String proxyClass, String pluginClass, int versionCode,
             String apkMd5, ResourceType resourceType, ProcessType processType, String processNameSuffix) {
        this.packageName = packageName;
        this.apkUri = apkUri;
        this.proxyClass = proxyClass;
        this.pluginClass = pluginClass;
        this.versionCode = versionCode;
        this.apkMd5 = apkMd5;
        this.resourceType = resourceType;
        this.processType = processType;
        this.processNameSuffix = processNameSuffix;
    }
}
