/*
 * Download failure carrying only a route and a message, with no cause.
 */
package com.lm.components.downloader

class NoNetworkException(route: DownloadRoute, message: String?) : DownloadException(route, message)
