/*
 * Wraps any other exception for a route and appends its class name to the message.
 */
package com.lm.components.downloader

class DownloadUnkownedException(route: DownloadRoute, message: String?, private val exception: Exception) :
        DownloadException(route, formatErrorMessage(message, exception),
                exception)
