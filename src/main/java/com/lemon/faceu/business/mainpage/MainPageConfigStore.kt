/*
 * Copies the home page configuration JSON into the home settings preferences that HomeBaseActivity
 * reads in buildItems. The objects edition_first and edition_second map to modes 1 and 2. Each
 * writes bg_ keys from its bg object and item keys, suffixed with the mode and index, for every
 * entry of its items array. A null payload clears the whole preferences file. Both paths save with
 * apply and then post ConfigSyncEvent on the UI thread.
 */
@file:JvmName("MainPageConfigStore")

package com.lemon.faceu.business.mainpage

import com.lemon.faceu.common.core.FuCore
import com.lemon.faceu.common.events.ConfigSyncEvent
import com.lemon.faceu.contants.Constants
import com.lemon.ltcommon.util.UiThreadUtil
import com.lm.components.thread.event.EventBus
import org.json.JSONObject

fun saveConfig(data: JSONObject?) {
    val sp = FuCore.getCore().context.getSharedPreferences(
        Constants.homeSettingsName, 0
    )
    val editor = sp.edit()

    // Clears every key in the file, so buildItems falls back to defaults for every slot.
    if (data == null) {
        editor.clear().apply()
        UiThreadUtil.runOnUi {
            EventBus.getInstance().post(ConfigSyncEvent())
        }
        return
    }

    // Position in this array sets the mode: index 0 is mode 1 and index 1 is mode 2.
    val editions: Array<JSONObject?> = arrayOf(
        data.optJSONObject("edition_first"),
        data.optJSONObject("edition_second")
    )
    editions.forEachIndexed { editionIdx, editionJson ->
        editionJson ?: return@forEachIndexed

        val mode: Int = editionIdx + 1

        editionJson.optJSONObject("bg")?.run {
            // Missing fields are stored as empty strings, which buildItems treats as unset.
            editor.putString("bg_url_$mode", this.optString("image", ""))
            editor.putString("bg_deeplink_$mode", this.optString("deeplink", ""))
            editor.putString("bg_project_$mode", this.optString("project_name", ""))
            editor.putString("bg_start_time_$mode", this.optString("start_time", ""))
            editor.putString("bg_end_time_$mode", this.optString("end_time", ""))
        }

        editionJson.optJSONArray("items")?.run {
            // Every index in the array is written, though buildItems reads only indices 0 to 3.
            for (idx in 0 until this.length()) {
                this.getJSONObject(idx).let {
                    val item: JSONObject? = it

                    editor.putString(
                        "item_image_${mode}_$idx",
                        if (item != null) it.optString("image", "") else null
                    )
                    editor.putString(
                        "item_deeplink_${mode}_$idx",
                        if (item != null) it.optString("deeplink", "") else null
                    )
                    editor.putString(
                        "item_text_${mode}_$idx",
                        if (item != null) it.optString("text", "") else null
                    )
                    editor.putString(
                        "item_project_${mode}_$idx",
                        if (item != null) it.optString("project_name", "") else null
                    )
                    editor.putString(
                        "item_start_time_${mode}_$idx",
                        if (item != null) it.optString("start_time") else null
                    )
                    editor.putString(
                        "item_end_time_${mode}_$idx",
                        if (item != null) it.optString("end_time") else null
                    )
                }
            }
        }
    }

    // Applies all puts together, then notifies listeners on the UI thread.
    editor.apply()
    UiThreadUtil.runOnUi {
        EventBus.getInstance().post(ConfigSyncEvent())
    }
}
