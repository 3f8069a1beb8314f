/*
 * Wraps an IOException for a route and appends the cause's simple class name in parentheses.
 */
package com.lm.components.downloader

import java.io.IOException

class DownloadIoException(route: DownloadRoute, message: String?, private val ioException: IOException) :
    DownloadException(route, formatErrorMessage(message,
    ioException), ioException)
