/*
 * Prepares recommended tracks and their derived data. prepareMusic reuses a cached file under
 * recommendAudioDir or asks the registered audio downloader to fetch one. prepareFrames and
 * prepareMusicZip hand work to the MusicListener service found through ServiceLocator, and do
 * nothing when no service is registered. clearMusicCache deletes cached audio directories.
 */
package com.lemon.faceu.editor.panel.music

import com.android.maya_faceu_android.record.music.Music
import com.android.maya_faceu_android.record.music.MusicListener
import com.android.maya_faceu_android.record.music.MusicListener.MusicErrorCallback
import com.android.maya_faceu_android.record.music.MusicListener.MusicEventCallback
import com.lemon.faceu.audiochoose.AudioChooseRegistry
import com.lemon.faceu.common.ffmpeg.FFmpegBaseDecoder
import com.lemon.faceu.contants.Constants
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.utils.FileNameUtils
import com.lm.components.utils.FileUtils2
import my.maya.android.sdk.service_seek.ServiceLocator
import java.io.File

object RecommendMusicHelper {

    fun prepareMusic(music: Music, chooseOperateLsn: MusicDownloadListener) {
        val fileName = FileNameUtils.getFileName(music.playUrl)
        // Tracks whose URLs give the same file name share one cached file.
        val targetPath = "${Constants.recommendAudioDir}/$fileName"

        if (File(targetPath).exists()) {
            // This callback runs synchronously, on the caller's thread.
            chooseOperateLsn.onDownloadSuccess(targetPath)
            return
        }

        // If the registry has no listener, no download starts and chooseOperateLsn is never
        // called.
        AudioChooseRegistry.getInstance().listener?.downloadAudio(
            music.playUrl,
            targetPath,
            RecommendMusicDownloadCallback(chooseOperateLsn)
        )
    }

    fun prepareFrames(filePath: String, listener: MusicErrorCallback) {
        Logger2.d("performance", "start prepareFramesZip")
        val decoder = FFmpegBaseDecoder(filePath, 500000, 1500 * 10000)
        decoder.init()
        // The decoder's duration is divided by 1000 and truncated, so 183999 becomes 183.
        val musicDuration = (decoder.duration / 1000).toInt()
        Logger2.d("performance", "start prepareFramesZip")
        val service =
            ServiceLocator.getService(MusicListener::class.java) as MusicListener?
        service?.notifyEvent(
            filePath,
            musicDuration,
            listener
        )
    }

    fun prepareMusicZip(zipPath: String, listener: MusicEventCallback) {
        val service =
            ServiceLocator.getService(MusicListener::class.java) as MusicListener?
        service?.notifyUpdate(zipPath, listener)
    }

    fun clearMusicCache(filePath: String?) {
        if (filePath != null) {
            val audioFile = File(filePath)
            if (audioFile.exists()) {
                // Deletes the file's whole parent directory, not just the file.
                val audioDir = audioFile.parentFile
                FileUtils2.deleteDir(audioDir.absolutePath)
            }
        }

        // Runs even when filePath is null.
        FileUtils2.deleteDir(Constants.recommendAudioDir)
    }
}
