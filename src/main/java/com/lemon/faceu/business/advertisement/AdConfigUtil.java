/*
 * Stores the webview ad settings as a JSON string in the system key-value store, writing an empty
 * string when the settings are null.
 */
package com.lemon.faceu.business.advertisement;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import org.json.JSONObject;

public class AdConfigUtil {
    public static void saveWebviewConfig(JSONObject settings) {
        String config = settings == null ? "" : settings.toString();
        KVSysConfigStorage.getInstance().setString("sys_info_ad_webview_sdk_config", config);
        Logger2.d("AdConfigUtil", "onWebviewConfigGet config = " + config);
    }
}
