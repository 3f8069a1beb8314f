/*
 * Adds extra analytics parameters to event payloads given as either a JSONObject or a map. Each
 * public attach method replaces a null payload with an empty one, then fillParams looks up a bit
 * mask for the event name and writes the fill_light, auto_save and delay_take entries for the bits
 * that are set. Values come from a callback registered with setCallback; without one, the defaults
 * are an empty string, -1 and 0.
 */
package com.lemon.faceu.datareport.manager

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * 针对特定埋点事件拼接额外参数
 */
object SpecificParamHelper {
    private var callback: SpecificParamCallback? = null

    fun attachJsonParams(event: String, params: JSONObject?) : JSONObject {
        var p = params
        if (p == null) {
            p = JSONObject()
        }

        fillParams(event, p)
        return p
    }

    fun attachMapParams(event: String, map: Map<String, Any?>?) : Map<String, Any?> {
        var p = map
        if (p == null) {
            // A new map is created only for null input; a non-null map is written into in place
            // and returned as the same object.
            p = mutableMapOf()
        }

        fillParams(event, p)
        return p
    }

    // Flag bits: 1 = fill light, 2 = delay take, 4 = auto save
    private fun fillParams(event: String, params: Any) {
        // For example, "take_long_video" gives 1 or 2 or 4 = 7, so all three keys are added, while
        // "video_set_wallpaper" gives 1 and adds only fill_light.
        val flags = getEventFlags(event)
        if ((flags and 1) == 1) {
            putParam(params, "fill_light", getFillLight())
        }

        if ((flags and 4) == 4) {
            val autoSaveMode = getAutoSaveMode()
            // Mode 0 gives "0" and 1 gives "1", while -1, the value used when no callback is set,
            // gives "default".
            val autoSaveStr = when (autoSaveMode) {
                0 -> "0"
                1 -> "1"
                else -> "default"
            }
            putParam(params, "auto_save", autoSaveStr)
        }

        if ((flags and 2) == 2) {
            val delayTakeMode = getDelayTakeMode()
            // Only 1 maps to "on"; any other value, including the default 0 used without a
            // callback, maps to "off".
            val delayTakeStr = when (delayTakeMode) {
                1 -> "on"
                else -> "off"
            }
            putParam(params, "delay_take", delayTakeStr)
        }
    }

    private fun getEventFlags(event: String): Int {
        return when (event) {
            "take_video",
            "take_picture",
            "take_imitation_video",
            "take_imitation_video_finish",
            "save_imitation_video",
            "video_save_video",
            "picture_save_picture" -> 1 or 4
            "take_long_video",
            "take_long_video_finish",
            "long_video_save" -> 1 or 2 or 4
            "video_enter_share_page",
            "imitation_video_enter_share_page",
            "picture_enter_share_page",
            "video_finish_share_social_media",
            "picture_finish_share_social_media",
            "imitation_video_finish_share_social_media",
            "video_set_wallpaper" -> 1
            "long_video_enter_share_page",
            "long_video_finish_share_social_media" -> 1 or 2
            else -> 0
        }
    }

    private fun putParam(params: Any, key: String, value: Any) {
        when (params) {
            is MutableMap<*, *> -> {
                // The cast is unchecked, so the map's key and value types are not verified before
                // the write.
                putMapParam(params as MutableMap<String, Any?>, key, value)
            }
            is JSONObject -> {
                putJsonParam(params, key, value)
            }
            else -> {
                Log.i("SpecificParamHelper", "params is an illegal type: ${params::class.java.name}")
            }
        }
    }

    private fun putJsonParam(params: JSONObject, key: String, value: Any) {
        // A failed put is ignored, which leaves that key absent from the payload.
        try {
            params.put(key, value)
        } catch (e: JSONException) {
        }
    }

    private fun putMapParam(params: MutableMap<String, Any?>, key: String, value: Any) {
        params[key] = value
    }

    fun setCallback(callback: SpecificParamCallback) {
        this.callback = callback
    }

    // 是否开启补光
    private fun getFillLight() : String {
        // Falls back to an empty string when no callback has been registered.
        return callback?.getFillLight() ?: ""
    }

    private fun getAutoSaveMode() : Int = callback?.getAutoSaveMode() ?: -1

    private fun getDelayTakeMode() : Int = callback?.getDelayTakeValue() ?: 0

    interface SpecificParamCallback {
        fun getFillLight(): String
        fun getAutoSaveMode(): Int
        fun getDelayTakeValue(): Int
    }
}
