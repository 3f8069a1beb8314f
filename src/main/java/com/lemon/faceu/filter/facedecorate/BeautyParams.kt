/*
 * Holds three face-retouch levels, whitening, wrinkle and whiteteeth, each with an enabled flag,
 * and writes them into two JSON shapes. Subclasses decide where the levels live, and
 * setLevelByType, reset and the checks all read and write those same three properties.
 */
package com.lemon.faceu.filter.facedecorate

import org.json.JSONObject
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

abstract class BeautyParams {

    abstract var whiteningLevel: Int
    abstract var wrinkleLevel: Int
    abstract var whiteteethLevel: Int

    open var whiteningEnabled = false
    open var wrinkleEnabled = false
    open var whiteteethEnabled = false

    open fun hasWhitening(): Boolean {
        // Any nonzero level, negative included, counts as set.
        return whiteningLevel != 0
    }

    open fun hasWrinkle(): Boolean {
        return wrinkleLevel != 0
    }

    open fun hasWhiteteeth(): Boolean {
        return whiteteethLevel != 0
    }

    // types 13, 14 and 15 are whitening, wrinkle and whiteteeth
    fun setLevelByType(type: Int, level: Int): Boolean {
        when (type) {
            13 -> whiteningLevel = level
            14 -> wrinkleLevel = level
            15 -> whiteteethLevel = level
            else -> return false
        }
        return true
    }

    open fun isDefaultLevels(): Boolean {
        // Uses the same 0, 0, 35 defaults as reset and DecorateHelper.getDefaultLevel, so all
        // three must change together.
        return whiteningLevel == 0 && wrinkleLevel == 0 && whiteteethLevel == 35
    }

    open fun reset() {
        whiteningLevel = 0
        wrinkleLevel = 0
        whiteteethLevel = 35
    }

    fun toBeautyJson(source: JSONObject?): JSONObject {
        // A passed-in object is changed in place and returned, so its other keys are kept.
        val json = source ?: JSONObject()
        json.put("whiteningLevel", levelToJson(whiteningLevel, whiteningEnabled))
        json.put("wrinkleLevel", levelToJson(wrinkleLevel, wrinkleEnabled))
        json.put("whiteteethLevel", levelToJson(whiteteethLevel, whiteteethEnabled))
        return json
    }

    private fun levelToJson(level: Int, enabled: Boolean): JSONObject {
        val ret = JSONObject()
        ret.put("value", level / 100F)
        // value is always level/100, e.g. 35 gives 0.35, while a disabled level sends trackValue
        // 200 instead of the level.
        ret.put("trackValue", if (enabled) level else 200)
        return ret
    }

    fun toReshapeJson(source: JSONObject?): JSONObject {
        val json = source ?: JSONObject()
        json.put("reshape_whitening_rate", formatRate(whiteningLevel, whiteningEnabled))
        json.put("reshape_wrinkle_rate", formatRate(wrinkleLevel, wrinkleEnabled))
        json.put("reshape_whiteteeth_rate", formatRate(whiteteethLevel, whiteteethEnabled))
        return json
    }

    private fun formatRate(level: Int, enabled: Boolean): String {
        if (!enabled) {
            return "200"
        }
        // Locale.US keeps the decimal point a dot whatever the device locale, e.g. 5 becomes
        // "0.05" and 35 becomes "0.35".
        return DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(level / 100F)
    }
}
