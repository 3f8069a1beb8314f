/*
 * HTTP failure for a route that keeps the status code readable by callers.
 */
package com.lm.components.downloader

class DownloadHttpException(route: DownloadRoute, message: String?, val code: Int)
    : DownloadException(route, message)
