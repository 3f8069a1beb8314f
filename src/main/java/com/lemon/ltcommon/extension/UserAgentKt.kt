/*
 * Computes a User-Agent once, on first access, from the WebView default, then the http.agent
 * property, then a fixed string, and escapes it for use as an OkHttp header.
 */
package com.lemon.ltcommon.extension

import android.os.Build
import android.webkit.WebSettings
import com.lemon.ltcommon.AppHolder
import com.lemon.ltcommon.util.runFinally
import okhttp3.Request

val userAgent: String by lazy {
    var agent: String? = null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // Exceptions are swallowed here, leaving agent null so the system property fallback runs.
        runFinally(
                block = {
                    agent = WebSettings.getDefaultUserAgent(AppHolder.application)
                }
        )
    }

    if (agent == null) {
        agent = System.getProperty("http.agent")
    }

    escape(agent ?: "Mozilla/5.0 (Linux; Android)")
}

fun escape(s: String): String {
    return escapeChars(s)
}

private fun escapeChars(s: String): String {
    val sb = StringBuilder()
    val N = s.length
    for (i in 0 until N) {
        val c = s[i]
        if (c > '\u001f' && c < '\u007f') {
            sb.append(c)
        } else {
            sb.append(String.format("\\u%04x", c.toInt()))
        }
    }
    return sb.toString()
}

fun Request.Builder.appendUserAgent(suffix: String) {
    removeHeader("User-Agent")
    addHeader("User-Agent", userAgent + suffix)
}
