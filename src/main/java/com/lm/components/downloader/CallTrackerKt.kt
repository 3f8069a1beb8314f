/*
 * Attaches per-call state to OkHttp Call objects through cached delegated properties. That state
 * is a start time, address and proxy strings, and a queue of download entries that share the call.
 * Public record functions write the state, and the route built from the URL, address and proxy
 * strings goes into every wrapped error. Failures and progress fan out to the listener of every
 * queued entry.
 */
package com.lm.components.downloader

import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import okhttp3.Call

private var Call.startTime: Long by createDelegate { 0L }
private val Call.HTTP_DOWNLOAD_INFO_LIST: ConcurrentLinkedQueue<HttpDownloadInfo> by createDelegate { ConcurrentLinkedQueue() }
private var Call.addressInfo: String by createDelegate { "" }
private var Call.proxyInfo: String by createDelegate { "" }

internal fun <T : Any, U> T.runSynchronized(block: () -> U): U {
    return synchronized(this) { block() }
}

/**
 * Example: prefix "timeout" with a SocketTimeoutException gives "timeout(SocketTimeoutException)",
 * and a null prefix gives just "(SocketTimeoutException)".
 */
internal fun formatErrorMessage(prefix: String?, exception: Exception): String {
    return buildString {
        append(prefix ?: "")
        append("(")
        append(exception.javaClass.simpleName)
        append(")")
    }
}

private val Call.url: String
    get() = request().url().toString()

private val Call.downloadRoute: DownloadRoute
    get() = DownloadRoute(url, addressInfo, proxyInfo)

private fun Call.dispatchFailure(exception: Exception) {
    val request = downloadRoute
    // A DownloadException passes through unchanged. Other IOExceptions become DownloadIoException
    // and anything else becomes DownloadUnkownedException, both carrying the current route and an
    // empty message when the original has none.
    val e = when(exception) {
        is DownloadException -> exception
        is IOException -> DownloadIoException(request, exception.message ?: "", exception)
        else -> DownloadUnkownedException(request, exception.message ?: "", exception)
    }
    for (downloadInfo in HTTP_DOWNLOAD_INFO_LIST) {
        runGuarded {
            downloadInfo.listener.onError(downloadInfo.dInfo, e)
        }
    }
}

private fun Call.dispatchProgress(byteCount: Long, contentLength: Long) {
    for (downloadInfo in HTTP_DOWNLOAD_INFO_LIST) {
        runGuarded {
            downloadInfo.listener.onProgress(downloadInfo.dInfo, byteCount, contentLength)
        }
    }
}


fun Call.recordStartTime(now: Long) {
    startTime = now
}

fun Call.notifyProgress(byteCount: Long, contentLength: Long) {
    dispatchProgress(byteCount, contentLength)
}

fun Call.notifyFailure(exception: Exception) {
    dispatchFailure(exception)
}

fun Call.recordAddressInfo(address: String) {
    addressInfo = address
}

fun Call.recordProxyInfo(proxy: String) {
    proxyInfo = proxy
}

internal val Call.downloadInfos: ConcurrentLinkedQueue<HttpDownloadInfo>
    get() = HTTP_DOWNLOAD_INFO_LIST

val Call.address: String
    get() = url

val Call.route: DownloadRoute
    get() = downloadRoute

val Call.startedAt: Long
    get() = startTime
