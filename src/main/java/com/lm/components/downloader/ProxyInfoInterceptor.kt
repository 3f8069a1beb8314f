/*
 * A network interceptor that, for each network attempt, passes the socket address and proxy of
 * OkHttp's chosen route to the call's recording methods, then proceeds with the request unchanged.
 */
package com.lm.components.downloader

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

internal object ProxyInfoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as? RealInterceptorChain
        // Route details are only available from OkHttp's real chain
        if (realChain != null) {
            val allocation = realChain.streamAllocation()
            val route = allocation?.route()
            val socketAddress = route?.socketAddress()
            val proxy = route?.proxy()
            // A missing route, address or proxy is recorded as an empty string.
            chain.call().recordAddressInfo(socketAddress?.toString() ?: "")
            chain.call().recordProxyInfo(proxy?.toString() ?: "")
        }
        return chain.proceed(chain.request())
    }
}
