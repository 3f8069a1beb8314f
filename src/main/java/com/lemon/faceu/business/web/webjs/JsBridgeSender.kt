/*
 * Sends results of JS bridge calls back into one of two WebViews as bridge callback messages. It
 * implements the same three-argument function type that WebJsDispatcher.setCallback takes, so
 * invoke receives a code, a result object and a callback id. webType, set through setType, picks
 * which WebView gets the message, and that WebView must be set beforehand or nothing is sent.
 */
package com.lemon.faceu.business.web.webjs

import android.os.Build
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject

class JsBridgeSender : Function3<String, JSONObject, String, Unit> {

    companion object {
        var TYPE_AD = 1
            private set
        var TYPE_FACEU = 2
            private set
    }

    /**
     * Stays 0 until setType is called, and with 0 neither WebView receives anything.
     */
    private var webType = 0

    private var adWebView: WebView? = null//头条广告关联的WebVIEW
    private var faceuWebView: WebView? = null//faceu个人主页关联的webView

    /**
     * Only the five listed codes are forwarded; any other code is silently ignored.
     */
    override fun invoke(code: String, data: JSONObject, callbackId: String) {
        when (code) {
            "LMCamera", "LMGetBannerMedia", "LMGetInfo", "LMMenuShare", "LMShare" -> {
                sendCallback(code, data, callbackId)
            }
            else -> {
            }
        }
    }

    fun setType(webType: Int) {
        this.webType = webType
    }

    fun setAdWebView(adWebView: WebView) {
        this.adWebView = adWebView
    }

    fun setFaceuWebView(faceuWebView: WebView) {
        this.faceuWebView = faceuWebView
    }


    private fun sendCallback(type: String, params: JSONObject?, callbackId: String) {
        val jsonMsg = JSONObject()
        try {
            // The message carries a callback type, the callback id and, when present, the result
            // under __params.
            jsonMsg.put("__msg_type", "callback")
            jsonMsg.put("__callback_id", callbackId)
            if (params != null) {
                jsonMsg.put("__params", params)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val msg = jsonMsg.toString()
        val jsMessage = wrapJsMessage(msg)
        if (webType == TYPE_AD && adWebView != null) {
            // evaluateJavascript needs API 19 (KITKAT), so older releases fall back to loading the
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 此 API 仅适用于 Android 4.4 以上，且使用 Chromium 内核的 WebView。
                adWebView!!.evaluateJavascript(jsMessage, null)
            } else {
                adWebView!!.loadUrl(jsMessage)
            }
        }

        if (webType == TYPE_FACEU && faceuWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 此 API 仅适用于 Android 4.4 以上，且使用 Chromium 内核的 WebView。
                faceuWebView!!.evaluateJavascript(jsMessage, null)
            } else {
                faceuWebView!!.loadUrl(jsMessage)
            }
        }

    }


    private fun wrapJsMessage(msg: String): String {
        return String.format("javascript:ToutiaoJSBridge._handleMessageFromToutiao(%s)", msg)
    }

}
