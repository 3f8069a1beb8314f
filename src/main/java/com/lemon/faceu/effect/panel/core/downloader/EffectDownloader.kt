/*
 * Downloads and unzips one effect by id and records its progress in effect storage. downloadEffect
 * looks up the effect, runs downloadAndUnzip, can retry once the network is back, and saves a
 * status on subscribe, error, dispose and success. saveStatus stores each change as a partial
 * EffectInfo.
 */
package com.lemon.faceu.effect.panel.core.downloader

import com.lemon.faceu.effect.panel.core.NoSuchEffectException
import com.lemon.faceu.effect.panel.core.saveEffect
import com.lemon.faceu.effect.panel.data.EffectInfoManager
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.panel.data.EffectParamsParser
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.openglfilter.gpuimage.base.EffectParser
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.extension.retryWhenNetworkAvailable
import com.lm.components.download.DownloadManager2
import io.reactivex.Observable

class EffectDownloader(private val effectInfoManager: EffectInfoManager) {

    private val tag = "EffectDownloader"

    private val effectDownloadManager = DownloadManager2.getInstance()

    private val effectStorage = effectInfoManager.effectStructStorage

    private val timeoutMs = 20000L

    /**
     * Unknown ids fail at once with NoSuchEffectException; retry goes to retryWhenNetworkAvailable
     * with the 20-second timeout. When reportStatus is false, the subscribe, error and dispose
     * writes are skipped, but success still saves.
     */
    fun downloadEffect(effectId: Long, retry: Boolean = false, reportStatus: Boolean = true): Observable<EffectZipInfo> {
        val info = effectInfoManager.getEffectInfo(effectId)
        if (info == null) {
            return Observable.error(NoSuchEffectException(effectId))
        }
        Logger2.i(tag, "download effect id:$effectId, url:" + effectInfoManager.prefix + info.zip)
        // Set on error or success, so a later dispose does not overwrite the final status with 0.
        var completed = false
        // saved status: 1 while downloading, 2 on failure, 0 when ended without result, 3 when unzipped
        return downloadAndUnzip(effectDownloadManager, effectInfoManager.prefix, info, EffectPanelConfig.getEffectDir(), false)
            .retryWhen { retryWhenNetworkAvailable(it, retry, timeoutMs) }
            .doOnSubscribe { if (reportStatus) saveStatus(effectId, 1) }
            .doOnError { it ->
                Logger2.i(tag,
                        "failed to download effect("
                                + "$effectId) with error msg:" + it.message)
                if (reportStatus) {
                    saveStatus(effectId, 2)
                }
                completed = true
            }
            .doOnDispose { if (!completed && reportStatus) saveStatus(effectId, 0) }
            .doOnNext { it ->
                EffectParamsParser.applyParams(effectStorage, effectId, it.unzipFilePath)
                // Params are applied from the unzipped folder before status 3 is saved with that
                // path.
                saveStatus(effectId, 3, it.unzipFilePath)
                completed = true
            }
    }

    /**
     * Builds a new EffectInfo that carries only the id, path, status and isNew set to 0, then
     * passes it to storage.
     */
    private fun saveStatus(effectId: Long, status: Int, unzipUrl: String = "") {
        Logger2.i(tag, "effect id:$effectId, download status is: $status ")
        val info = EffectInfo()
        info.effectId = effectId
        info.unzipUrl = unzipUrl
        info.isNew = 0
        info.downloadStatus = status
        // Only this status stamps the download time and asks EffectParser for the type, based on
        // the unzipped path.
        if (status == 3) {
            info.downloadTime = System.currentTimeMillis()
            info.effectType = EffectParser.getEffectType(unzipUrl, effectId)
        }
        info.saveEffect(effectStorage)
    }
}
