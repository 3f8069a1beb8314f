package com.lemon.faceu.business.mainpage

import com.lemon.faceu.common.database.KVSysConfigStorage
import org.json.JSONObject

/** The main page's operation config that the remote settings hand down, kept in the KV store. */
object MainPageHelper {

    @JvmStatic
    fun saveHomepageConfig(config: JSONObject?) {
        // A missing section is stored as "" and replaces the earlier value, like the other
        // operation configs.
        KVSysConfigStorage.getInstance().setString("sys_op_homepage_config", config?.toString() ?: "")
    }
}
