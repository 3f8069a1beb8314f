/*
 * Keeps one process-wide flag saying whether the user has published, stored as an int in a private
 * SharedPreferences file.
 */
package com.lemon.faceu.business.effect.shareguide

import android.content.Context
import android.content.SharedPreferences

class ShareGuideStore private constructor(context: Context) {

    companion object {
        private var instance: ShareGuideStore? = null

        /**
         * The first call's context creates the instance; contexts passed in later calls are
         * ignored.
         */
        fun getInstance(mc: Context): ShareGuideStore {
            if (instance == null) {
                instance = ShareGuideStore(mc)
            }
            return instance!!
        }
    }

    private val spFileName = "share_sticker_guide_config"
    private var publishStatusKey = "share_publish_status"
    private lateinit var mContext: Context
    private var sharedPreferences: SharedPreferences

    init {
        // Keeps the application context, whose lifetime matches the singleton.
        mContext=context.applicationContext
        sharedPreferences = mContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
    }

    fun isPublished(): Boolean {
        // Only a stored 1 counts as published; the default 0 and any other value do not.
        return sharedPreferences.getInt(publishStatusKey, 0) == 1
    }


    fun setPublishStatus(i: Int) {
        sharedPreferences.edit().putInt(publishStatusKey, i).apply()
    }

}
