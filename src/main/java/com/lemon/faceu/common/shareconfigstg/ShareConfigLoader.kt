/*
 * Applies a JSON settings string. It parses the string as a `ShareConfig` list, then replaces the
 * contents of both the in-memory cache and the database with it. It then parses the same string as
 * a `UserClick` list and adds those rows to storage without clearing the old ones.
 */
package com.lemon.faceu.common.shareconfigstg

import android.content.Context
import com.alibaba.fastjson.JSON

class ShareConfigLoader private constructor() {

    fun updateSettings(settings: String, context: Context) {
        // A null or empty string changes nothing.
        if (isEmpty(settings)) {
            return
        }
        // If parsing gives null, the cache and database keep their old configs.
        val objArray = JSON.parseArray(settings, ShareConfig::class.java)
        if (objArray != null) {
            ShareConfigCache.getInstance(context).clearConfigs()
            ShareConfigCache.getInstance(context).putConfigs(objArray)

            ShareConfigStorage.getInstance(context).clearShareConfigs()
            ShareConfigStorage.getInstance(context).insertShareConfigs(objArray)
        }

        val userClicks = JSON.parseArray(settings, UserClick::class.java)
        if (userClicks != null) {
            ShareConfigStorage.getInstance(context).insertUserClicks(userClicks)
        }
    }

    private fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    companion object {

        @Volatile
        private var instance: ShareConfigLoader? = null

        /**
         * Creates the loader lazily under a class lock.
         */
        fun getInstance(): ShareConfigLoader? {
            if (instance == null) {
                synchronized(ShareConfigLoader::class.java) {
                    if (instance == null) {
                        instance = ShareConfigLoader()
                    }
                }
            }
            return instance
        }
    }
}
