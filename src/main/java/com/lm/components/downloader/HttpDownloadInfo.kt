/*
 * One queued download on a call: its request, listener, save path and Wi-Fi-only flag.
 */
package com.lm.components.downloader

import com.lm.components.download.DownloadRequest

internal data class HttpDownloadInfo(
    private val url: String,
    val savePath: String,
    val onlyWifi: Boolean,
    val listener: DownloadListener2,
    val dInfo: DownloadRequest)
