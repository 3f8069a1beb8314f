/*
 * Builds a FilterInfo for a downloaded filter by reading the slider priority from the JSON params
 * file in its unzipped folder, then hands it to FilterStorageV2 to save.
 */
@file:JvmName("FilterParamsParser")

package com.lemon.faceu.filter

import com.lemon.faceu.common.effectstg.FilterInfo
import com.lemon.faceu.filter.db.FilterStorageV2
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.utils.FileUtils
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

fun saveFilterParams(storage: FilterStorageV2, effectId: Long, path: String) {
    storage.saveFilter(parseFilterInfo(effectId, path))
}

private fun parseFilterInfo(effectId: Long, unzipPath: String): FilterInfo {
    val filterInfo = FilterInfo()
    filterInfo.resourceId = effectId
    var sliderConfig = ""
    val unzipFile = File(unzipPath)
    if (unzipFile.exists() && unzipFile.isDirectory) {
        // params.txt wins when both files exist, and params is only tried as a fallback.
        var jsonFile = File(unzipPath, "params.txt")
        if (!jsonFile.exists()) {
            jsonFile = File(unzipPath, "params")
        }
        if (jsonFile.exists()) {
            try {
                val fis = FileInputStream(jsonFile)
                val json = FileUtils.readStreamToString(fis)
                // optString yields an empty string when sliderPriority is absent, and a missing
                // folder, a missing file or unreadable JSON also leaves sliderConfig empty, so a
                // record is saved in every case.
                sliderConfig = JSONObject(json).optString("sliderPriority")
            } catch (e: Exception) {
                Logger2.e("FilterParamsParser", e.message)
            }
        }
    }
    filterInfo.sliderConfig = sliderConfig
    return filterInfo
}
