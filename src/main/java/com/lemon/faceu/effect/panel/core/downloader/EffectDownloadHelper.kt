/*
 * Builds the download-then-unzip pipeline for effect packages as RxJava observables. downloadFile
 * wraps a DownloadManager2 callback into a stream that emits one EffectDownloadInfo.
 * unzipAfterDownload maps each emission to an EffectZipInfo by running the unzip on the shared IO
 * executor. downloadAndUnzip picks a unique temp path, chains the two steps and deletes the temp
 * file when the stream ends.
 */
package com.lemon.faceu.effect.panel.core.downloader

import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.effect.panel.data.EffectUnzipper
import com.lemon.faceu.performance.monitor.FilterStickerReport
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.extension.createObservable
import com.lemon.ltcommon.extension.createSingle
import com.lemon.ltcommon.extension.deleteFile
import com.lm.components.download.DownloadListener2
import com.lm.components.download.DownloadManager2
import com.lm.components.download.DownloadRequest
import com.lm.components.thread.ThreadHelper
import com.lm.components.thread.thread.TaskType
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide counter added to temp names, so two downloads of the same effect started in the
 * same millisecond still get distinct paths.
 */
private val downloadIdCounter = AtomicInteger(1)

private val ioExecutor = ThreadHelper.getExecutor(TaskType.IO)

fun getIoExecutor() = ioExecutor

/**
 * The name is the prefix, an underscore, a millisecond timestamp and a .dat suffix; the formatter
 * is created on each call and pinned to Locale.US.
 */
private fun getTempFileName(prefix: String): String {
    return "${prefix}_${SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US).format(Date(System.currentTimeMillis()))}.dat"
}

/**
 * The unzip runs on the IO executor, not on the download thread; a failure is logged and still
 * reaches subscribers as an error.
 */
private fun unzipAfterDownload(downloadObservable: Observable<EffectDownloadInfo>,
                               unzip: (effectDownloadInfo: EffectDownloadInfo) -> String): Observable<EffectZipInfo> {
    return downloadObservable.flatMap {
        createSingle { EffectZipInfo(it, unzip(it)) }.toObservable().subscribeOn(Schedulers.from(ioExecutor)).doOnError {
            Logger2.w("effect-unzipper", "failed to unzip effect with error:" + it.message)
        }
    }
}

/**
 * Each subscription starts a new download; on failure the stream errors with the exception the
 * listener receives.
 */
fun downloadFile(downloadManager: DownloadManager2, remoteFileUrl: String,
                 savePath: String, resume: Boolean): Observable<EffectDownloadInfo> {
    return createObservable<EffectDownloadInfo> {
        val listener = object : DownloadListener2() {
            private val startTime = System.currentTimeMillis()

            // The finished download ends the stream: it emits one info and then completes.
            override fun onComplete(request: DownloadRequest?) {
                val info = EffectDownloadInfo(savePath, System.currentTimeMillis() - startTime, java.io.File(savePath).length())
                this@createObservable.onNext(info)
                this@createObservable.onComplete()
                FilterStickerReport.create().reportStickerCount(true)
            }

            override fun onError(request: DownloadRequest?, exception: Exception?) {
                this@createObservable.onError(exception!!)
                FilterStickerReport.create().reportStickerCount(false)
                Logger2.i("effect-downloader", "failed to download effect with error:" + exception.message)
            }
        }
        Logger2.i("effect-downloader", "start to download effect($remoteFileUrl) to:$savePath")
        downloadManager.download(AppSettings.getInstance().context, remoteFileUrl, savePath, resume, listener)
    }
}

fun downloadAndUnzip(downloadManager: DownloadManager2, prefix: String, effectInfo: EffectInfo, effectDir: String, resume: Boolean): Observable<EffectZipInfo> {
    // Example: with counter 5 and effect 42, the file is effectDir/zip_5_42_ followed by the
    // timestamp and .dat.
    val tempPath = "$effectDir/${getTempFileName("zip_" + downloadIdCounter.andIncrement + "_" + effectInfo.effectId)}"
    val downloaded = downloadFile(downloadManager, "$prefix${effectInfo.zipRelUrl}", tempPath, resume).subscribeOn(Schedulers.io())
    // doFinally removes the temp zip after completion, error or disposal, so the unzip must finish
    // reading it before the stream ends.
    return unzipAfterDownload(downloaded) { EffectUnzipper.unzip(effectInfo, effectDir, it.savePath) }.doFinally { tempPath.deleteFile() }
}
