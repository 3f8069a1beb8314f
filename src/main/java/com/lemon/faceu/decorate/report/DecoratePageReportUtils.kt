/*
 * Reports edit-page option clicks to ReportManager on the TOUTIAO platform, then logs the params.
 * The event name is picked from the EventType. enterFrom is shared mutable state: setEnterFrom
 * overwrites it for later calls, and only album events read it.
 */
package com.lemon.faceu.decorate.report

import android.text.TextUtils

import com.lemon.faceu.common.util.CaptureSettings
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lm.components.log.AppLogger

import java.util.HashMap

object DecoratePageReportUtils {

    private var TAG = "DecoratePageReportUtils"
    private var videoEditPageOption = "click_video_edit_page_option"
    private var picEditPageOption = "click_picture_edit_page_option"
    private var albumEditPageOption = "click_album_edit_page_option"
    private var enterFrom = "publisher"

    @JvmStatic
    fun setEnterFrom(shareFrom: String) {
        enterFrom = shareFrom
    }

    @JvmStatic
    fun getEnterFrom(): String {
        return enterFrom
    }

    @JvmStatic
    fun reportClick(content:String, type: EventType) {
        // Empty content means no event is sent.
        if (TextUtils.isEmpty(content)) {
            return
        }
        var eventName: String? = null
        if (type == EventType.PIC) {
            eventName = picEditPageOption
        } else if (type == EventType.VIDEO) {
            eventName = videoEditPageOption
        } else if (type == EventType.ALBUM_PIC_AND_VIDEO) {
            eventName = albumEditPageOption
        }
        // Every current EventType assigns a name, so this return only guards against a type with
        // no mapping.
        if (eventName == null) {
            return
        }
        val params: MutableMap<String, String> = HashMap(1)
        params["click"] = content
        if (type == EventType.ALBUM_PIC_AND_VIDEO) {
            params["enter_from"] = getEnterFrom()
            // Album events take their type from the capture default id: 1001 gives "pic", any
            // other id gives "video".
            params["type"] = if (CaptureSettings.getDefaultId() == 1001) "pic" else "video"
        }
        ReportManager.getInstance().reportEvent(eventName, params, StatsPltf.TOUTIAO)
        AppLogger.i(TAG, "report params is $params")
    }
    enum class EventType {
        PIC,
        VIDEO,
        ALBUM_PIC_AND_VIDEO
    }
}
