/*
 * Copy failure for a route, with the cause's class name appended to the message.
 */
package com.lm.components.downloader

class DownloadCopyException(route: DownloadRoute, message: String?, private val exception: Exception) :
    DownloadException(route, formatErrorMessage(message, exception), exception)
