/*
 * Base record for a plugin package and version, saved as JSON in SharedPreferences under a
 * per-package key. Subclasses change the key, the JSON fields and the rule for replacing an older
 * record. saveToPrefs writes whatever toJson and getKey return.
 */
package com.bytedance.common.plugin.framework.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.prefs.EditorUtils;
import com.bytedance.common.plugin.PluginManager;

import org.json.JSONObject;

public class PluginRecord {

    /**
     * 插件包名
     */
    public String packageName;
    /**
     * 插件版本号
     */
    public Integer versionCode;

    public PluginRecord(String packageName, Integer versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("package_name", packageName);
            obj.put("apk_version_code", versionCode);
        } catch (Exception e) {}
        return obj;
    }

    /**
     * Requires a non-empty package name that PluginManager recognizes as a plugin, and a version
     * greater than zero.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(packageName) && PluginManager.isPluginPackage(packageName))
                && (versionCode > 0);
    }

    public void saveToPrefs(SharedPreferences.Editor editor, boolean commit) {
        // Invalid records are skipped without any signal to the caller.
        if (editor == null || !isValid()) {
            return;
        }
        JSONObject json = toJson();
        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "saveData json = " + json);
        }
        if (json != null) {
            String value = json.toString();
            editor.putString(getKey(), value);
        }
        // With commit false the value is only staged in the editor, so a caller can apply several
        // records together.
        if (commit) {
            EditorUtils.apply(editor);
        }
    }

    protected String getKey() {
        return "plugin_" + packageName;
    }

    /**
     * 用新的数据定义来覆写之前的插件
     */
    public boolean shouldOverride(PluginRecord record) {
        // The base rule lets the new record replace any earlier one.
        return true;
    }

    /**
     * Equality and hashCode use only packageName, so records for the same package with different
     * versions are equal, and a hash set holds at most one per package.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PluginRecord) {
            PluginRecord other = (PluginRecord) o;
            return packageName == null ? other.packageName == null : packageName.equals(other.packageName);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return packageName == null ? super.hashCode() : packageName.hashCode();
    }
}
