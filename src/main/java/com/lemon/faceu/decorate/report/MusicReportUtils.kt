/*
 * Sends three music-related events to ReportManager on the TOUTIAO platform: editing music,
 * clicking a track and toggling sound. Each call builds a fresh string map from its arguments and
 * returns nothing.
 */
package com.lemon.faceu.decorate.report

import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf

import java.util.HashMap

object MusicReportUtils {

    /**
     * Every music event carries the page report id (ReportHelper.getReportId) as "id", so these events match
     * the other events that share that id.
     */
    fun reportEditMusic(enterFrom: String) {
        val map: MutableMap<String, String> = HashMap()
        map["enter_from"] = enterFrom
        // post_type is fixed to "new" for the edit and sound events; click_music does not send it.
        map["post_type"] = "new"
        map["id"] = ReportHelper.getReportId()
        ReportManager.getInstance().reportEvent("edit_music", map, StatsPltf.TOUTIAO)

    }

    fun reportClickMusic(musicId: String, musicRank: String, enterFrom: String, status: String) {
        val map: MutableMap<String, String> = HashMap()
        map["music_id"] = musicId
        map["music_rank"] = musicRank
        map["enter_from"] = enterFrom
        map["id"] = ReportHelper.getReportId()
        // status is passed through unchanged from the caller.
        map["status"] = status
        ReportManager.getInstance().reportEvent("click_music", map, StatsPltf.TOUTIAO)
    }

    fun reportSound(enterFrom: String, isSoundOn: Boolean) {
        val map: MutableMap<String, String> = HashMap()
        map["enter_from"] = enterFrom
        map["post_type"] = "new"
        // The sound state is sent as "1" when on and "0" when off.
        map["is_sound_on"] = if(isSoundOn) "1" else "0"
        map["id"] = ReportHelper.getReportId()
        ReportManager.getInstance().reportEvent("clickSound", map, StatsPltf.TOUTIAO)
    }
}
