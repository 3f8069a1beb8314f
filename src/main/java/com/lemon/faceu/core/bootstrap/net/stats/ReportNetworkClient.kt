package com.lemon.faceu.core.bootstrap.net.stats

import com.bytedance.common.utility.NetworkClient
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/** The HTTP client that the report SDK sends its events with, over OkHttp. */
class ReportNetworkClient : NetworkClient() {

    private val client = OkHttpClient()

    override fun get(url: String): String = execute(Request.Builder().url(url).build())

    override fun post(url: String, data: ByteArray, contentType: String): String =
        execute(Request.Builder().url(url).post(RequestBody.create(MediaType.parse(contentType), data)).build())

    private fun execute(request: Request): String {
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code()} for ${request.url()}")
            }
            return response.body()?.string() ?: ""
        }
    }
}
