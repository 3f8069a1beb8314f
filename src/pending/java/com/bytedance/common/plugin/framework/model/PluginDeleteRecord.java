/*
 * A record saying a plugin package should be deleted. It keeps only the package name and version
 * and is stored in preferences under "plugin_delete_<packageName>".
 */
package com.bytedance.common.plugin.framework.model;

import org.json.JSONObject;

public class PluginDeleteRecord extends PluginRecord{

    public PluginDeleteRecord(String packageName, Integer versionCode) {
        super(packageName, versionCode);
    }

    @Override
    protected String getKey() {
        return "plugin_delete_" + packageName;
    }

    /**
     * Missing fields become an empty package name and version 0, which isValid rejects. A null
     * object gives null.
     */
    public static PluginDeleteRecord fromJson(JSONObject object) {
        PluginDeleteRecord data = null;

        try {
            if (object != null) {
                String packageName = object.optString("package_name");
                Integer versionCode = object.optInt("apk_version_code");
                data = new PluginDeleteRecord(packageName, versionCode);
            }
        } catch (Exception e) {}

        return data;
    }

    @Override
    public boolean shouldOverride(PluginRecord record) {
        // Replaces any record whose version is not higher than its own: version 3 replaces 3 or 2
        // but not 4.
        if (record == null || (versionCode >= record.versionCode)) {
            return true;
        }

        return false;
    }
}
