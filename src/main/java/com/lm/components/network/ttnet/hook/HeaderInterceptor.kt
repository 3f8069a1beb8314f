/*
 * Builds a fixed set of common request headers from the values in ServiceLocator.headerBase, adds
 * a signature, and replaces each outgoing request's headers with that set. getHeaders is called
 * once per intercepted request, so each request gets a fresh device timestamp and signature.
 * ServiceLocator.headerBase must be assigned before the first request passes through.
 */
package com.lm.components.network.ttnet.hook

import android.os.Build
import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.b.a_2
import com.bytedance.retrofit2.w
import com.lm.components.network.ttnet.depend.ServiceLocator
import com.lm.components.network.ttnet.util.Base64Utils
import com.lm.components.network.ttnet.util.SignUtil

/**
 * 公共头请求的拦截器
 */
class HeaderInterceptor : a_2 {

    fun getHeaders(): List<b> {
        val headers = mutableListOf<b>()
        val header = ServiceLocator.headerBase
        val ssid = header.getSsid()
        val pf = header.getPlatform()
        val vr = header.getVersion()
        val tdid = header.getDeviceId()
        val tiid = header.getInstallId()
        // Device time is in whole seconds, with milliseconds dropped by integer division: for
        // example, 5999 ms gives "5".
        val deviceTime = (System.currentTimeMillis() / 1000).toInt().toString()
        headers.add(b("Cache-Control", "no-cache"))
        headers.add(b("lan", header.getLanguage()))
        headers.add(b("pf", pf))
        headers.add(b("vr", vr))
        headers.add(b("sysvr", header.getSystemVersion()))
        headers.add(b("ch", header.getChannel()))
        headers.add(b("uid", header.getUserId()))
        headers.add(b("COMPRESSED", "1"))
        headers.add(b("did", header.getDid()))
        headers.add(b("loc", header.getLocation()))
        // Model and manufacturer are Base64-encoded before they are sent, unlike the other device
        // values.
        headers.add(b("model", Base64Utils.encodeBase64(Build.MODEL)))
        headers.add(b("manu", Base64Utils.encodeBase64(android.os.Build.MANUFACTURER)))
        headers.add(b("GPURender", header.getGpuRender()))
        headers.add(b("ssid", ssid))
        headers.add(b("appvr", header.getAppVersion()))
        headers.add(b("HDR-TDID", tdid))
        headers.add(b("HDR-TIID", tiid))
        headers.add(b("HDR-Device-Time", deviceTime))
        // This header carries the same getVersion() value as "vr".
        headers.add(b("version_code", header.getVersion()))

        // The signature covers platform, version, device time, device id, install id and ssid, in
        // that order. It reuses the deviceTime string, so it matches the HDR-Device-Time header.
        val sign = SignUtil.sign(pf,vr,deviceTime,tdid,tiid,ssid)
        headers.add(b("HDR-Sign", sign))
        headers.add(b("HDR-Sign-Ver", SignUtil.getSignEnabled()))
        return headers
    }


    @Throws(Exception::class)
    override fun intercept(chain: a_2.a_3): w<*> {
        var request = chain.Ag()
        //替换header
        request = request.zZ().z(getHeaders()).b(request.method, request.zW()).Ab()
        return chain.j(request)
    }


}
