/*
 * Hooks into the network library's request processing. It waits for device initialisation, ignores
 * success and error events, and passes common-parameter handling to ServiceLocator.appLogDepend.
 * URLs accepted by the TTNetServiceImpl matcher keep their original form. TTNetServiceImpl.init
 * must run first, because addCommonParams dereferences getDepend() with !!.
 */
package com.lm.components.network.ttnet.hook

import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.ttnet.b.b
import com.lm.components.network.ttnet.depend.ServiceLocator
import com.lm.components.network.ttnet.log.TtnetLogFacade
import com.lm.components.network.ttnet.service.TTNetServiceImpl

/**
 * 网络请求的处理钩子：添加公共参数，并接收请求的回调事件
 */
class TTNetApiHookListener : NetworkParams.ApiProcessHook<b> {

    override fun onTryInit() {
        //tryWaitDeviceInit
        ServiceLocator.appLogDepend.tryWaitDeviceInit()
    }

    override fun handleApiOk(url: String, time: Long, info: b) {
        // 请求成功时不做处理
    }

    override fun handleApiError(url: String, e: Throwable, time: Long, info: b) {
        // 请求失败时不做处理
    }


    /**
     * Returns the URL unchanged, so no verification parameters are added.
     */
    override fun addRequestVertifyParams(url: String, isAddCommonParam: Boolean, vararg extra: Any?): String {
        return url
    }

    override fun addCommonParams(url: String, isApi: Boolean): String {
        TtnetLogFacade.d("TTNetApiProcessHookListener", "$url,$isApi")
        var realUrl = url
        // This throws a NullPointerException if TTNetServiceImpl.init has not yet set the matcher.
        val depend = TTNetServiceImpl.getOrCreate().getDepend()!!
        if (depend.matches(url)) {
            return realUrl
        }
        realUrl = ServiceLocator.appLogDepend.addCommonParams(url, isApi)
        return realUrl
    }

    override fun putCommonParams(params: MutableMap<Any?, Any?>, isApi: Boolean) {
        TtnetLogFacade.d("TTNetApiProcessHookListener", "$params,$isApi")
        // This is an unchecked cast: the map is passed on as String to String, whatever its
        // entries actually hold.
        ServiceLocator.appLogDepend.putCommonParams(params as MutableMap<String, String>, isApi)
    }

    companion object
}
