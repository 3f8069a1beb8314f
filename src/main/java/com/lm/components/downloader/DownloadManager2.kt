/*
 * Downloads URLs over OkHttp into files, merging concurrent requests for the same URL into one
 * call that serves every download info attached to it. enqueue looks up or creates the call for a
 * URL in the shared calls map under a lock, attaches a download info, and returns a Task that
 * detaches that info and cancels the call once none remain. The response callback streams the body
 * into the first info's save path or a timestamped temp file, reporting progress as it goes. It
 * then copies the file to each other save path and notifies each listener. A client-wide
 * interceptor retries failed requests up to retryCount times and turns a final failure into a
 * connectivity-specific exception; calls are removed from the map before listeners are notified,
 * so a later enqueue of the same URL starts a fresh call.
 */
package com.lm.components.downloader

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.SystemClock
import android.util.Log
import com.lm.components.download.DownloadRequest
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.net.ProtocolException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * With a null context, isConnected and isWifiConnected are always false, so every request goes
 * through proceedWithForceCache instead of the network.
 */
class DownloadManager2 @JvmOverloads constructor(private val cacheDir: String,
                                                 private val executorService: ExecutorService? = null,
                                                 private val context: Context? = null,
                                                 private val customClient: OkHttpClient? = null) {
    /**
     * Both timeouts are in milliseconds and are read only when a client is built; the lazy default
     * client keeps the values it saw on first use.
     */
    var connectTimeout: Long = 0
    var readTimeout: Long = 0

    /**
     * 100 shl 20 = 104,857,600 bytes.
     */
    private var sizeLimit = (100 shl 20).toLong()

    fun setSizeLimit(sizeLimit: Long) {
        this.sizeLimit = sizeLimit
    }

    /**
     * Attempts per request in the retry interceptor, counting the first one; because the loop is a
     * do-while, a value of 0 or less still makes one attempt.
     */
    var retryCount = 5
    var userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; ) Opera/UCWEB7.0.2.37/28/999@example"

    private val tag = "DownloadManager"
    private val responseCallback: Callback = object : Callback {

        override fun onFailure(call: Call, e: IOException) {
            // The call leaves the map before listeners hear of the failure, so a listener that
            // re-enqueues the same URL gets a new call.
            removeCall(call)
            call.notifyFailure(DownloadIoException(call.route, e.message ?: "", e))
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                handleResponse(call, response)
            } catch (e: Exception) {
                removeCall(call)
                call.notifyFailure(e)
            }
        }

    }
    private val bufferSize = 8 * (1 shl 10)
    private val userAgentHeader = "User-Agent"
    private val connectionHeader = "Connection"
    private val calls = mutableMapOf<String, Call>()

    @Throws(IOException::class)
    private fun handleResponse(call: Call, response: Response) {
        val address = call.route
        val code = response.code()
        // The body of a non-2xx response is closed before throwing so its connection is released.
        if (!response.isSuccessful) { response.body()?.close(); throw DownloadHttpException(address, "not correct http status code\uff1a$code!", code) }
        val body = response.body() ?: throw DownloadNoHttpBodyException(address, "no http body!", code)
        val contentLength = body.contentLength()
        // An already buffered stream is reused; otherwise it is wrapped with an 8 * 1024 =
        // 8192-byte buffer.
        val input = body.byteStream().let {
            it as? BufferedInputStream ?: BufferedInputStream(it, bufferSize)
        }
        // The first attached info's save path is written directly; only when no info is attached
        // does the body go to a temp file.
        val tempFileName = call.downloadInfos.firstOrNull()?.savePath ?: createTimestampedTempFile().absolutePath
        val output = tempFileName.openBufferedOutput(bufferSize)
        var bytesRead: Long = 0
        input.use { inp ->
            output.use { out ->
                val data = ByteArray(bufferSize)
                // The first read happens before the loop so its condition can test for -1; a
                // ProtocolException with exactly this message becomes
                // UnexpectedEndOfStreamException, carrying the expected length and the bytes
                // received so far.
                var count: Int = try {
                    inp.read(data)
                } catch (ex: ProtocolException) {
                    if ((ex.message ?: "") == "unexpected end of stream") {
                        throw UnexpectedEndOfStreamException(address, contentLength, bytesRead)
                    } else {
                        0
                    }
                }
                while (count >= 0 && !call.isCanceled) {
                    out.write(data, 0, count)
                    bytesRead += count
                    try {
                        count = inp.read(data)
                    } catch (ex: ProtocolException) {
                        if ((ex.message ?: "") == "unexpected end of stream") {
                            throw UnexpectedEndOfStreamException(address, contentLength, bytesRead)
                        }
                        throw ex
                    }
                    // contentLength is -1 when the server sends no length, so listeners must not
                    // assume a percentage can be computed.
                    call.notifyProgress(bytesRead, contentLength)
                }
            }
        }
        val timeCost = SystemClock.elapsedRealtime() - call.startedAt
        // Removed before the fan-out so a new enqueue of this URL does not attach to a call that
        // has already finished.
        removeCall(call)
        call.downloadInfos.forEach {
            val filePath = it.savePath
            val listener = it.listener
            var exception: DownloadException? = null
            // Example: with infos for paths A and B, A received the stream and B gets a copy of A;
            // a failed copy turns that info's onFinish into onError.
            if (filePath != tempFileName) {
                try {
                    tempFileName.copyFileTo(filePath)
                } catch (e: Exception) {
                    exception = DownloadCopyException(address, "failed to copy '$tempFileName' to '$filePath':${e.message ?: ""}", e)
                }
            }
            runGuarded {
                if (exception != null) listener.onError(it.dInfo, exception)
                else listener.onFinish(it.dInfo)
            }
        }
    }

    /**
     * Applied to both the lazy default client and each copy of customClient; the retry interceptor
     * is added first, so it wraps TimingInterceptor, and the network interceptor runs once per
     * network attempt.
     */
    private val clientConfigurer: (OkHttpClient.Builder.() -> Unit) = {
        executorService?.let { dispatcher(Dispatcher(it)) }
        retryOnConnectionFailure(true)
        connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response? {
                var response: Response? = null
                var exception: IOException? = null
                var count = 0
                // Each pass closes the previous unsuccessful response before retrying. Example:
                // with retryCount 5, three IOExceptions followed by a 200 take four attempts and
                // return the 200.
                do {
                    exception = null
                    response?.body()?.close()
                    response = null
                    try {
                        response = proceedRequest(chain)
                    } catch (ex: IOException) {
                        exception = ex
                        Log.e(tag, "try to request ${chain.call().address}:${ex.message ?: ""}")
                    }
                    count++
                    if (response != null && response.isSuccessful) break
                } while (count < retryCount)
                // exception is reset on every pass, so it only holds the last attempt's
                // IOException; if the last attempt got a non-2xx response and the network checks
                // pass, that response is returned and handleResponse throws DownloadHttpException.
                if (response == null || !response.isSuccessful) {
                    val address = chain.call().route
                    if (exception != null) throw DownloadIoException(address, exception.message ?: "", exception)
                    if (!isConnected) throw NoNetworkException(address, "no network")
                    if (!isWifiConnected) {
                        // This is the first attached info's onlyWifi flag, or false when the call
                        // has none.
                        val noWifi = hasReadyResponse(chain)
                        if (noWifi) throw NoWifiException(address, "no network")
                    }
                }
                return response
            }
        })
        addInterceptor(TimingInterceptor)
        addNetworkInterceptor(ProxyInfoInterceptor)
    }

    /**
     * Returns null when no customClient was given; otherwise it builds a new client each time a
     * new call is created.
     */
    private fun buildCustomClient(): OkHttpClient? {
        val result = customClient?.newBuilder()
        result?.apply(clientConfigurer)
        return result?.build()
    }

    private val client: OkHttpClient by lazy { buildOkHttpClient(clientConfigurer) }

    fun getResponseCallback(): Callback {
        return responseCallback
    }

    /**
     * Each header is removed before it is added so exactly one User-Agent and one Connection value
     * are sent; noCache requests no-store.
     */
    fun enqueue(url: String, savePath: String, noCache: Boolean, onlyWifi: Boolean, listener: DownloadListener2): Task {
        val downloadInfo = HttpDownloadInfo(url, savePath, onlyWifi, listener, DownloadRequest(url, File(savePath)))
        val request = buildRequest {
            url(url)
            get()
            removeHeader(userAgentHeader)
            addHeader(userAgentHeader, userAgent)
            removeHeader(connectionHeader)
            addHeader(connectionHeader, "close")
            if (noCache) cacheControl(CacheControl.Builder().noStore().build())
        }
        // The lookup and insert share one lock, so concurrent enqueues of one URL share a call,
        // and removeCall, which takes the same lock, cannot run before the insert. onStart fires
        // only for the info that created the call.
        val call = runSynchronized {
            var call = calls[url]
            if (call == null) {
                val client = buildCustomClient() ?: getClient2()
                call = client.newCall(request).apply {
                    enqueue(responseCallback)
                }
                calls[url] = call
                downloadInfo.listener.onStart(downloadInfo.dInfo)
            } else {
                Log.w(tag, "reuse call for url: $url")
            }
            call!!.downloadInfos.add(downloadInfo)
            call
        }
        // Cancelling detaches only this info; the call itself is cancelled only when it was the
        // last one, so other callers keep downloading.
        return Task.create {
            var empty = false
            val infoList = call.downloadInfos
            runSynchronized {
                infoList.remove(downloadInfo)
                if (infoList.isEmpty()) {
                    empty = true
                    calls.remove(url)
                }
            }
            if (empty) {
                // Called outside the lock. The listener hears of the cancel as the IOException OkHttp
                // reports for a cancelled call.
                call.cancel()
                downloadInfo.listener.onError(downloadInfo.dInfo, DownloadIoException(call.route, "Canceled", IOException("Canceled")))
            }
        }
    }

    private fun removeCall(call: Call) {
        // Removed by value: the key is the URL as enqueued, while call.address is OkHttp's
        // normalized form of it (a space becomes %20).
        runSynchronized {
            calls.values.remove(call)
        }
    }

    private fun hasReadyResponse(chain: Interceptor.Chain): Boolean {
        return runSynchronized {
            val call = chain.call()
            Log.i(tag, "getResponse, size: ${call.downloadInfos.size}")
            chain.call().downloadInfos.firstOrNull()
        }?.let { it.onlyWifi } ?: false
    }

    private fun proceedRequest(chain: Interceptor.Chain): Response {
        val out: Response
        // When offline, or when the first info wants Wi-Fi and the active network is not Wi-Fi,
        // the request goes to proceedWithForceCache.
        out = if (canProceed(hasReadyResponse(chain))) chain.proceed(chain.request())
        else chain.proceedWithForceCache()
        return out
    }

    private fun canProceed(onlyWifi: Boolean): Boolean {
        // Example: connected over mobile data with onlyWifi true gives false.
        return isConnected && (!onlyWifi || isWifiConnected)
    }

    private fun getClient2(): OkHttpClient {
        return client
    }

    private val isConnected: Boolean
        get() = activeNetworkInfo?.isConnected ?: false

    private val isWifiConnected: Boolean
        get() {
            // True only when the active network is of type Wi-Fi and connected.
            activeNetworkInfo?.let { if (it.type == ConnectivityManager.TYPE_WIFI) return it.isConnected }
            return false
        }

    @get:SuppressLint("MissingPermission")
    private val activeNetworkInfo: NetworkInfo?
        get() {
            // Null when context is null or the service is not a ConnectivityManager.
            return (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        }
}
