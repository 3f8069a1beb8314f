/*
 * Stores a single hot-sticker JSON string in a private SharedPreferences file and parses it back
 * into EffectInfo2.
 */
package com.lemon.faceu.effect.hotsticker

import android.content.Context
import android.content.SharedPreferences
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.sdk.utils.Logger2
import org.json.JSONObject

private val sharedPreferences: SharedPreferences =
    AppSettings.getInstance().context.getSharedPreferences("FaceU_hot_first_sticker", Context.MODE_PRIVATE)

fun getHotStickerBySp(): EffectInfo2? {
    val entityJson = sharedPreferences.getString("key_hot_first_sticker", null)
    // A null object is saved as an empty string, which this check also treats as absent.
    if (entityJson.isNullOrEmpty()) {
        return null
    }

    // Malformed JSON throws in the constructor and ends up logged as null.
    return try {
        val jsonObject = JSONObject(entityJson)

        // Missing keys give false or an empty string, which isAvailable then rejects.
        val enable = jsonObject.optBoolean("enable")
        val reportName = jsonObject.optString("report_name")
        val iconUrl = jsonObject.optString("icon_url")
        val deepLink = jsonObject.optString("deeplink")
        EffectInfo2(enable, reportName, iconUrl, deepLink)
    } catch (e: Exception) {
        Logger2.e("HotStickerHelper", "getHotStickerBySp error: $e")
        null
    }
}

fun saveHotStickerToSp(jsonObject: JSONObject?) {
    sharedPreferences.edit()
            .putString("key_hot_first_sticker", jsonObject?.toString() ?: "")
            .apply()
}
