/*
 * Result of one finished download: saved path, elapsed milliseconds and file size in bytes.
 */
package com.lemon.faceu.effect.panel.core.downloader

data class EffectDownloadInfo(val savePath: String, val downloadTime: Long, val fileSize: Long)
