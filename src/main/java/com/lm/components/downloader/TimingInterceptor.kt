/*
 * An application interceptor that passes the current elapsedRealtime to the call's recordStartTime
 * each time it runs, then proceeds.
 */
package com.lm.components.downloader

import android.os.SystemClock
import okhttp3.Interceptor
import okhttp3.Response

internal object TimingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val call = chain.call()
        call.recordStartTime(SystemClock.elapsedRealtime())
        return chain.proceed(chain.request())
    }
}
