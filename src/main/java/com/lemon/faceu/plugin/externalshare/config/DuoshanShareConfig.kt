/*
 * Saves the server's share configuration in the private preferences file "op_share_to_duoshan". A
 * non-null config writes the enable flag and the download URL. A null config removes both keys.
 */
package com.lemon.faceu.plugin.externalshare.config

import android.content.Context
import android.content.SharedPreferences
import android.support.annotation.RequiresApi
import com.lemon.faceu.common.settings.AppSettings
import org.json.JSONObject

@RequiresApi
object DuoshanShareConfig {

    /**
     * Resolved when the object is first used, through AppSettings' context, which must already be
     * set by then.
     */
    private val sharedPreferences: SharedPreferences =
        AppSettings.getInstance().context.getSharedPreferences("op_share_to_duoshan", Context.MODE_PRIVATE)

    /**
     * 保存服务端配置
     * @param config 保存服务端返回的 share_to_xxx 配置
     */
    fun saveConfig(config: JSONObject?) {
        if (config == null) {
            sharedPreferences.edit().remove("enable").remove("download_url").apply()
        } else {
            // Missing keys fall back to false and "", which overwrite any earlier stored values.
            // apply() writes asynchronously.
            sharedPreferences.edit().putBoolean("enable", config.optBoolean("enable"))
                .putString("download_url", config.optString("download_url")).apply()
        }
    }
}
