/*
 * Pairs an effect's download info with the directory its package was unzipped into.
 */
package com.lemon.faceu.effect.panel.core.downloader

data class EffectZipInfo(
    val effectDownloadInfo: EffectDownloadInfo,
    val unzipFilePath: String
)
