/*
 * Callbacks for one download request's lifecycle. In the call tracker, only onProgress and onError
 * are invoked, with byte counts and an already wrapped DownloadException.
 */
package com.lm.components.downloader

import com.lm.components.download.DownloadRequest

interface DownloadListener2 {

    fun onStart(request: DownloadRequest)

    fun onResume(request: DownloadRequest, bytesReaded:Long, totalBytes:Long)

    fun onProgress(request: DownloadRequest, bytesRead:Long, totalBytes:Long)

    fun onFinish(request: DownloadRequest)

    fun onError(request: DownloadRequest, exception: DownloadException)
}
