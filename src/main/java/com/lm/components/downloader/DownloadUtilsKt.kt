/*
 * Helpers for the download component: building OkHttp clients and requests through builder
 * lambdas, forcing cache use on an interceptor chain's request, creating temp files named after
 * the current time, and resolving a download cache directory under external storage. The directory
 * strings are computed once, when this file's top-level properties are first initialized, so a
 * later change in storage state does not update them.
 */
@file:JvmName("DownloadUtilsKt")

package com.lm.components.downloader

import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Empty when external storage is not mounted, which leaves the paths below rooted at
 * "/lemon/faceu".
 */
private val externalStoragePath = getExternalStoragePath()
private val appRootDir = "$externalStoragePath/lemon/faceu"
private val downloadCacheDir = "$appRootDir/download_cache"

/**
 * Catches Exception but not other Throwables, and onFinally runs whether block succeeds or throws.
 */
fun runGuarded(onError: ((Throwable) -> Unit)? = null, onFinally: (() -> Unit)? = null, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        onError?.invoke(e)
    } finally {
        onFinally?.invoke()
    }
}

fun buildOkHttpClient(block: OkHttpClient.Builder.() -> Unit): OkHttpClient {
    val builder = OkHttpClient.Builder()
    builder.block()
    return builder.build()
}


fun Interceptor.Chain.proceedWithForceCache(): Response {
    return this.proceed(request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
}

fun buildRequest(block: Request.Builder.() -> Unit): Request {
    val builder = Request.Builder()
    builder.block()
    return builder.build()
}

fun currentTimestamp(): String = SimpleDateFormat("yyyyMMddHHmmssSS", Locale.US).format(Date(System.currentTimeMillis()))

/**
 * fileName becomes the suffix of a new file in the system temp directory, and deletion is only
 * requested for JVM exit.
 */
fun createTempFile(fileName: String): File {
    val file = File.createTempFile("tmp", fileName)
    file.deleteOnExit()
    return file
}

fun createTimestampedTempFile(): File {
    return createTempFile(currentTimestamp())
}

fun getExternalStoragePath(): String {
    val file = if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        Environment.getExternalStorageDirectory()
    else
        null
    return file?.toString() ?: ""
}

fun getDownloadCacheDir(): String {
    return downloadCacheDir
}
