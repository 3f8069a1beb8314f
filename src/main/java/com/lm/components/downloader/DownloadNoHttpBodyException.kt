/*
 * Failure for a response without a body, keeping the status code private.
 */
package com.lm.components.downloader

class DownloadNoHttpBodyException(route: DownloadRoute, message: String?, private val code: Int)
    : DownloadException(route, message)
