package com.lemon.faceu.upgrade

/** Downloads an upgrade package to a file; the app hands in one over its download manager. */
interface UpgradeDownloader {

    fun startDownload(url: String, filePath: String, callback: DownloadCallback)
}
