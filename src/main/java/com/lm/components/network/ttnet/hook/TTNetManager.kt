package com.lm.components.network.ttnet.hook

import android.app.Application
import android.content.Context
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.ttnet.TTNetInit
import com.bytedance.ttnet.b.b
import com.bytedance.ttnet.e.f
import com.lm.components.network.ttnet.depend.prefs.PreferenceHelper
import com.lm.components.network.ttnet.log.TtnetLogFacade

/**
 * ttnet的初始化管理器
 */

object TTNetManager {

    private var scheme: String = "https://"
    private var host: String = ""
    val baseUrl: String
        get() = scheme + host

    private var headerInterceptor: HeaderInterceptor? = null

    fun init(applicationContext: Context, apiProcessHookListener: NetworkParams.ApiProcessHook<b>) {

        //初始化参数项
        val preferenceHelper = PreferenceHelper(applicationContext)
        try {
            // The depend is installed before initTTNet because startup relies on it.
            TTNetInit.setTTNetDepend(NetworkDependImpl(applicationContext, preferenceHelper))
            initTTNet(applicationContext, apiProcessHookListener)
        } catch (throwable: Throwable) {
            TtnetLogFacade.d("TTNet", "exception message = " + throwable.message)
            TTNetInit.setTTNetDepend(NetworkDependImpl(applicationContext, preferenceHelper))
        }
    }

    private fun initTTNet(context: Context, hook: NetworkParams.ApiProcessHook<b>) {
        // The context is cast to Application. A context of any other kind throws
        // ClassCastException, which init's catch then logs.
        TTNetInit.tryInitTTNet(context, context as Application, hook,
                NetworkMonitor(context), null, true)
        //添加公共头请求的拦截器
        if (headerInterceptor == null) {
            // The interceptor is created and registered only on the first successful call, so
            // calling init again does not add a second one.
            headerInterceptor = HeaderInterceptor()
            f.b(headerInterceptor)
        }
    }


}
