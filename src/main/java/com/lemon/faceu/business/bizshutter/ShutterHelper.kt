/*
 * Keeps the stored shutter config in step with server JSON and moves its resource through three
 * stages: 0 saved but not fetched, 1 zip downloaded, 2 unzipped. updateConfig parses the JSON and
 * takes ShutterPrefs.lock. It then either saves a new version and starts a background download, or
 * resumes from the stage the stored version reached. The download callback marks stage 1 and
 * starts the unzip, and the unzip's success marks stage 2. Both marks go through
 * setDownloadStatusIfVersion, so only the version still stored can advance. Begin, success and
 * failure are each reported as events.
 */
package com.lemon.faceu.business.bizshutter

import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.util.ZipUtils
import com.lm.components.download.DownloadListener2
import com.lm.components.download.DownloadManager2
import com.lm.components.download.DownloadRequest
import com.lm.components.thread.ThreadHelper
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import kotlin.concurrent.withLock

object ShutterHelper {

    /**
     * A null or invalid payload clears all stored state. A new version, or an invalid stored
     * config, restarts from stage 0. The same version keeps its files and only catches up on
     * status and unfinished stages.
     */
    fun updateConfig(json: JSONObject?) {
        val config = parseConfig(json)

        // Held across the read and the writes so a download callback cannot change download_status
        // between reading the stored config and replacing it.
        ShutterPrefs.lock.withLock {
            if (config != null) {
                val oldConfig = ShutterPrefs.getConfig()
                if (oldConfig.isInvalid() || oldConfig.version != config.version) {
                    saveConfig(config)

                    // Report download begin event
                    ShutterPrefs.reportEvent("load_shoot_button_resource_begin", config)

                    downloadResource(config)
                } else {
                    if (oldConfig.status != config.status) {
                        ShutterPrefs.prefs.edit().putInt("ad_status", config.status).apply()
                    }
                    // Stage 2 means the resources are already unpacked, so nothing is reported or
                    // redone.
                    if (oldConfig.downloadStatus != 2) {
                        ShutterPrefs.reportEvent("load_shoot_button_resource_begin", config)
                        when (oldConfig.downloadStatus) {
                            0 -> {
                                downloadResource(config)
                            }
                            1 -> {
                                // At stage 1 the zip is already on disk, so only the unzip is
                                // retried, off the caller's thread.
                                ThreadHelper.post({
                                    unzipResource(oldConfig)
                                }, "unzipRes")
                            }
                        }
                    }
                }
            } else {
                // With every key removed, getConfig reads all zeros, so the loader sees an invalid
                // config.
                ShutterPrefs.prefs.edit().clear().apply()
            }
        }
    }

    /**
     * Returns a config only when every field passes the same checks as isInvalid. Missing keys
     * read as 0 or an empty string, and ad_begin 100 with ad_end 100 also yields null.
     */
    private fun parseConfig(json: JSONObject?): ShutterConfig? {
        json?.apply {
            val version = optInt("ad_version")
            val status = optInt("ad_status")
            val begin = optLong("ad_begin")
            val end = optLong("ad_end")
            val resource = optString("ad_resource")

            return if (version != 0 && status != 0 && begin != 0L && end != 0L
                    && end > begin && resource.isNotEmpty()) {
                return ShutterConfig(
                        version = version,
                        status = status,
                        beginTime = begin,
                        endTime = end,
                        resourceUrl = resource
                )
            } else null
        }
        return null
    }

    /**
     * Resets download_status to 0 so a new version always starts with a fresh download.
     */
    private fun saveConfig(config: ShutterConfig) {
        ShutterPrefs.prefs.edit()
                .putInt("ad_version", config.version)
                .putInt("ad_status", config.status)
                .putLong("ad_begin", config.beginTime)
                .putLong("ad_end", config.endTime)
                .putString("ad_resource", config.resourceUrl)
                .putInt("download_status", 0)
                .apply()
    }

    /**
     * The zip goes to resourceDir/<version>/res_zip. The version is captured here, so the
     * callbacks compare against the requested version, not whatever is stored later.
     */
    private fun downloadResource(config: ShutterConfig) {
        ThreadHelper.post({
            val version = config.version
            val file = File("${ShutterPrefs.resourceDir}/$version/res_zip")
            file.parentFile.mkdirs()
            DownloadManager2.getInstance().download(
                    AppSettings.getInstance().context, config.resourceUrl, file.absolutePath,
                    object : DownloadListener2() {
                        override fun onComplete(dl: DownloadRequest) {
                            // Stage 1 is recorded before unzipping, so a failed unzip is retried
                            // alone by the next updateConfig.
                            setDownloadStatusIfVersion(version, 1)
                            if (!unzipResource(config)) {
                                ShutterPrefs.reportEvent("load_shoot_button_resource_status",
                                        config, "status" to "fail")
                            }
                        }

                        override fun onError(dl: DownloadRequest, e: Exception) {
                            ShutterPrefs.reportEvent("load_shoot_button_resource_status",
                                    config, "status" to "fail")
                        }
                    }
            )
        }, "downloadResource")
    }

    /**
     * Returns true once the unzip has started, not when it finishes. It returns false when there
     * is no zip, when an entry would land outside the version folder, or when reading the archive
     * throws IOException.
     */
    private fun unzipResource(config: ShutterConfig): Boolean {
        val dir = "${ShutterPrefs.resourceDir}/${config.version}"
        val resZip = "$dir/res_zip"
        if (!File(resZip).exists()) {
            return false
        }

        return try {
            if (!entriesStayInside(resZip, dir)) {
                Logger2.w("ShutterHelper", "Shutter resource archive has entries outside its folder.")
                return false
            }

            // The unzip runs in the background; only its success marks stage 2, so a failed unzip
            // stays at stage 1 and is retried by the next updateConfig.
            ZipUtils.unzip(resZip, dir) {
                setOnSuccess {
                    setDownloadStatusIfVersion(config.version, 2)
                    ShutterPrefs.reportEvent("load_shoot_button_resource_status",
                            config, "status" to "success")
                }
                setOnFailure {
                    Logger2.w("ShutterHelper", "Unzip shutter resources failed.")
                    it.printStackTrace()
                    ShutterPrefs.reportEvent("load_shoot_button_resource_status",
                            config, "status" to "fail")
                }
            }

            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Resolves each entry name against the canonical folder. An entry named ../x resolves to a
     * sibling path that neither equals base nor starts with base plus a separator, so the whole
     * archive is rejected.
     */
    private fun entriesStayInside(zipPath: String, dir: String): Boolean {
        val base = File(dir).canonicalFile
        ZipFile(zipPath).use { zip ->
            val entries = zip.entries()
            while (entries.hasMoreElements()) {
                val target = File(base, entries.nextElement().name).canonicalFile
                if (target != base && !target.path.startsWith(base.path + File.separator)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Writes only if ad_version still equals version, so a late callback for version 3 leaves
     * version 4's stage untouched.
     */
    private fun setDownloadStatusIfVersion(version: Int, status: Int) {
        ShutterPrefs.lock.withLock {
            if (ShutterPrefs.prefs.getInt("ad_version", -1) == version) {
                ShutterPrefs.prefs.edit()
                        .putInt("download_status", status)
                        .apply()
            }
        }
    }

}
