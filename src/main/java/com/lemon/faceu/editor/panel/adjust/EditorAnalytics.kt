/*
 * Sends editor analytics events through ReportManager, with one helper that turns a numeric adjust
 * type into the adjust_name parameter of a click_adjust_detail event.
 */
package com.lemon.faceu.editor.panel.adjust

import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf

/**
 * 编辑页埋点
 */
object EditorAnalytics {

    fun report(eventName: String, map: Map<String, String>? = null) {
        ReportManager.getInstance().reportEvent(eventName, map, 0, StatsPltf.TOUTIAO)
    }

    /**
     * Types 1 to 9 each map to one adjust_name, e.g. 4 gives hue; any other value still reports
     * click_adjust_detail, but with an empty map.
     */
    fun reportAdjustDetail(adjustType: Int) {
        val map = hashMapOf<String, String>()
        when (adjustType) {
            1 -> map["adjust_name"] = "bright"
            2 -> map["adjust_name"] = "comparison"
            3 -> map["adjust_name"] = "saturability"
            4 -> map["adjust_name"] = "hue"
            5 -> map["adjust_name"] = "color_tem"
            6 -> map["adjust_name"] = "highlight"
            7 -> map["adjust_name"] = "fading"
            8 -> map["adjust_name"] = "shadow"
            9 -> map["adjust_name"] = "sharpen"
        }
        report("click_adjust_detail", map)
    }
}
