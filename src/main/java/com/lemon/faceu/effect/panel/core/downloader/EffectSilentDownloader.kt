/*
 * Silently refreshes downloaded effect packages. downloadSilently handles the given EffectInfo
 * list one item at a time. Each item waits for the app to report foreground, then downloads and
 * unzips its package. On success it rewrites the stored paths and re-reads the package's parameter
 * file into storage; on failure it stores a raised failure count. All writes go through the
 * EffectStorageBase passed in, and pathPrefix is put before each effect's zip value to form the
 * download location.
 */
package com.lemon.faceu.effect.panel.core.downloader

import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.effectstg.EffectStorage
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.effect.panel.core.saveEffect
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.panel.data.EffectParamsParser
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.extension.retryWhenNetworkAvailable
import com.lemon.ltcommon.extension.subscribeIgnoringErrors
import com.lemon.ltcommon.extension.toObservable
import com.lemon.ltcommon.util.AppLifecycle
import com.lm.components.download.DownloadManager2

class EffectSilentDownloader(
    private val pathPrefix: String,
    private val effectStorage: EffectStorageBase
) {

    private val tag = "EffectSilentDownloader"

    //下载管理器
    private val downloadManager = DownloadManager2.getInstance()


    /**
     * 更新贴纸的资源
     * @effectId: Long, 贴纸id
     * @newPath: String , 新的zip包解压后的地址
     * @oldPath: String , 旧的zip包解压后的地址
     */
    private fun updateEffectPaths(effectId: Long, newPath: String, oldPath: String) {

        // The first write records the old unzip directory through saveUnzipInfo, and the second
        // stores the new directory with isAutoUpdate set to 1. The cast requires effectStorage to
        // be an EffectStorage, or a ClassCastException is thrown.
        val effectInfo = EffectInfo()
        effectInfo.effectId = effectId
        effectInfo.unzipUrl = oldPath

        //更新到数据库
        (effectStorage as EffectStorage).saveUnzipInfo(effectInfo)

        val effectUpdateInfo = EffectInfo()
        effectUpdateInfo.also {
            it.effectId = effectId
            it.isAutoUpdate = 1
            it.unzipUrl = newPath
        }
        effectUpdateInfo.saveEffect(effectStorage)

        Logger2.i(
            tag,
            "silent update success by effect id $effectId old path is $oldPath new path is $newPath"
        )

    }

    // 标记更新失败的次数
    private fun markUpdateFailed(effectId: Long, updateFailTime: Int) {
        val effectInfo = EffectInfo()
        effectInfo.effectId = effectId
        effectInfo.updateFailTime = updateFailTime
        // Once the count reaches 7 (for example a stored 6 plus this failure), the record also
        // gets isAutoUpdate 1 and downloadStatus 0. Below that, only the count is stored.
        if (updateFailTime >= 7) {
            effectInfo.isAutoUpdate = 1
            effectInfo.downloadStatus = 0
            Logger2.i(tag, "effect $effectId fail time > 7 not need auto update")
        }
        effectInfo.saveEffect(effectStorage)
        Logger2.i(tag, "silent update fail by effect id $effectId fail times $updateFailTime")
    }

    private fun persistParams(effectId: Long, path: String) {
        EffectParamsParser.applyParams(effectStorage, effectId, path)
    }


    /**
     * 静默下载贴纸信息
     * [effectInfos] : 需要下载的贴纸数据列表
     * [wifiOnly] : 标记是否仅仅在WIFI环境下下载
     */
    fun downloadSilently(effectInfos: List<EffectInfo>, wifiOnly: Boolean) {

        Logger2.i(tag, "start with size:${effectInfos.size}, wifiOnly:$wifiOnly")

        // concatMapDelayError handles one effect at a time, in list order. An error from one effect
        // is held back until the rest have run, so later effects in this call are still attempted.
        val downloadTask = effectInfos.toObservable().concatMapDelayError { effectInfo ->
            val effectId = effectInfo.effectId
            // This is read before the download, so it still holds the previous unzip directory
            // when updateEffectPaths runs.
            val unzipPath = effectInfo.unzipPath
            Logger2.i(tag, "准备进行静默下载，贴纸为:$effectId,url is $pathPrefix${effectInfo.zip}")
            // The download starts only after the first true value from foregroundSubject. Because
            // retryWhen resubscribes to everything above it, each retry waits for that value
            // again.
            AppLifecycle.foregroundSubject
                .filter(ElementTruthFilter)
                .take(1)
                .flatMap {
                    downloadAndUnzip(
                        downloadManager,
                        pathPrefix,
                        effectInfo,
                        EffectPanelConfig.getEffectDir(),
                        wifiOnly
                    )
                }
                .retryWhen { errors ->
                    retryWhenNetworkAvailable(errors, wifiOnly)
                }
                .doOnNext {
                    val newUnzipPath = it.unzipFilePath
                    updateEffectPaths(effectId, newUnzipPath, unzipPath)
                    // This runs after the path update. If reading the parameter file throws, the
                    // exception becomes an error in this stream, and the doOnError below counts it
                    // as a failure.
                    this.persistParams(effectId, it.unzipFilePath)
                    Logger2.i(tag, "静默下载贴纸:$effectId" + "成功!")
                }
                .doOnError {
                    // The count is based on the EffectInfo passed in, not a fresh storage read, so
                    // a stored 2 becomes 3.
                    val failTime = effectInfo.updateFailTime + 1
                    markUpdateFailed(effectId, failTime)
                    Logger2.i(
                        tag,
                        "静默下载贴纸:$effectId" + "失败!，累计失败次数为$failTime, error:${it.message}"
                    )
                }
        }
        downloadTask.subscribeIgnoringErrors()
    }
}
