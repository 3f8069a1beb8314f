package com.lemon.faceu.upgrade

/** Progress (0.0 to 1.0), success and failure of an upgrade download. */
interface DownloadCallback {

    fun onProgress(progress: Float)

    fun onSuccess(url: String, filePath: String)

    fun onFailed(url: String)
}
