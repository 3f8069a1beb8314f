/*
 * Turns download results into MusicDownloadListener calls. Progress is ignored, and a success
 * without a file path is reported as a failure.
 */
package com.lemon.faceu.editor.panel.music

import com.lemon.faceu.audiochoose.DownloadListener2
import com.lemon.faceu.sdk.utils.Logger2

class RecommendMusicDownloadCallback(private val listener: MusicDownloadListener) : DownloadListener2 {
    override fun onProgress(percent: Float) {
    }

    override fun onSuccess(
        requestUrl: String?,
        filePath: String?
    ) {
        Logger2.i("RecommendMusicHelper", "down load music success, url:$requestUrl, filePath:$filePath")
        if (filePath == null) {
            listener.onDownloadFailed()
        } else {
            listener.onDownloadSuccess(filePath)
        }
    }

    override fun onFailure(requestUrl: String?) {
        Logger2.i("RecommendMusicHelper", "down load failed:$requestUrl");
        listener.onDownloadFailed()
    }
}
