/*
 * Sealed IOException base for download failures, each carrying its failing route.
 */
package com.lm.components.downloader

import java.io.IOException

sealed class DownloadException(val route: DownloadRoute, private val errorMessage: String?, exception: Exception? = null)
    : IOException(errorMessage, exception)
