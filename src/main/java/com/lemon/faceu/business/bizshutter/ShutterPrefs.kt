/*
 * Holds the shared state of the shutter feature: the private preferences file storing the current
 * config and its download stage, the lock guarding writes to it, the folder receiving downloaded
 * resources, and the file names those resources must carry. getConfig rebuilds a ShutterConfig
 * from the stored keys. reportEvent sends an event that carries the config's fields plus any extra
 * pairs.
 */
package com.lemon.faceu.business.bizshutter

import android.content.Context
import android.content.SharedPreferences
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.facade.R
import java.util.concurrent.locks.ReentrantLock

object ShutterPrefs {

    /**
     * Maps each bundled raw animation to the file name looked up in a downloaded version folder.
     * Raw ids not listed here always load the bundled animation.
     */
    val resourceFileNames = mapOf(
            R.raw.video_to_gif to "video_to_gif.json",
            R.raw.autosave_full to "autosave_full.json",
            R.raw.autosave to "autosave.json",
            R.raw.button_scale to "button_scale.json",
            R.raw.camera_to_gif_full to "camera_to_gif_full.json",
            R.raw.camera_to_gif to "camera_to_gif.json",
            R.raw.camera_to_video_full to "camera_to_video_full.json",
            R.raw.camera_to_video to "camera_to_video.json",
            R.raw.still to "enter_pic_edit_still.json",
            R.raw.enter_pic_edit to "enter_pic_edit.json",
            R.raw.gif_stop to "gif_stop.json",
            R.raw.load_in_1 to "load_in_1.json",
            R.raw.load_loop to "load_loop.json",
            R.raw.save_failed to "save_failed.json",
            R.raw.save_pic to "save_pic.json",
            R.raw.save_success_1 to "save_success.json",
            R.raw.save_success_2 to "success_dismiss.json",
            R.raw.gif to "take_gif.json",
            R.raw.camera to "take_pic.json",
            R.raw.camera_full to "take_pic_full.json",
            R.raw.x_camera to "take_pic_2.json",
            R.raw.x_camera_full to "take_pic_full_2.json",
            R.raw.video_pause to "take_video_pause.json",
            R.raw.video to "take_video.json"
    )

    /**
     * Each config version unpacks into its own subfolder here, named by its version number.
     */
    val resourceDir = "${AppSettings.getInstance().context.filesDir.absolutePath}/biz_shutter"

    /**
     * Shared by ShutterHelper so config updates and download-stage writes do not interleave.
     */
    val lock = ReentrantLock()

    val prefs: SharedPreferences =
            AppSettings.getInstance().context.getSharedPreferences("BIZ_SHUTTER_RES", Context.MODE_PRIVATE)

    fun getConfig() = readConfig()

    /**
     * Missing keys read as 0 or an empty string, so a cleared or never-written file produces a
     * config whose isInvalid is true.
     */
    private fun readConfig(): ShutterConfig {
        val version = prefs.getInt("ad_version", 0)
        val status = prefs.getInt("ad_status", 0)
        val begin = prefs.getLong("ad_begin", 0)
        val end = prefs.getLong("ad_end", 0)
        val resource = prefs.getString("ad_resource", "")
        val downloadStatus = prefs.getInt("download_status", 0)

        return ShutterConfig(
                version = version,
                status = status,
                beginTime = begin,
                endTime = end,
                resourceUrl = resource,
                downloadStatus = downloadStatus
        )
    }

    fun reportEvent(name: String, config: ShutterConfig, vararg pairs: Pair<String, String>) {
        sendEvent(name, config, *pairs)
    }

    /**
     * Extra pairs are added after the base config fields, so a pair with the same key replaces
     * that field's value.
     */
    private fun sendEvent(name: String, config: ShutterConfig, vararg pairs: Pair<String, String>) {
        ReportManager.getInstance().reportEvent(name, buildEventParams(config) + pairs, StatsPltf.TOUTIAO)
    }

    private fun buildEventParams(config: ShutterConfig): Map<String, String> {
        return mutableMapOf(
                "ad_version" to "${config.version}",
                "ad_status" to "${config.status}",
                "ad_begin" to "${config.beginTime}",
                "ad_end" to "${config.endTime}",
                "ad_resource" to config.resourceUrl
        )
    }

}
