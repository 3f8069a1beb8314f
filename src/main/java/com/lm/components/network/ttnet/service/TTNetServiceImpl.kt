/*
 * Lazily created singleton that hands the host app's dependencies to ServiceLocator, starts the
 * network stack through TTNetManager, and sends GET and POST requests. init must run before any
 * request, because the hook listener and HeaderInterceptor read getDepend() and the ServiceLocator
 * values. Relative paths are resolved against TTNetManager.baseUrl. GET goes straight to
 * GetRequest with a forwarding callback. POST is queued on the supplied thread pool, and any
 * exception is reported to the listener.
 */
package com.lm.components.network.ttnet.service

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.bytedance.article.common.network.a_2
import com.lm.components.network.ttnet.HeaderBase
import com.lm.components.network.ttnet.depend.ServiceLocator
import com.lm.components.network.ttnet.depend.applog.UmengReporter
import com.lm.components.network.ttnet.depend.event.EventReporter
import com.lm.components.network.ttnet.depend.log.LogFacade
import com.lm.components.network.ttnet.depend.matcher.ContainsMatcher
import com.lm.components.network.ttnet.depend.matcher.Matcher2
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolCallback
import com.lm.components.network.ttnet.hook.TTNetApiHookListener
import com.lm.components.network.ttnet.hook.TTNetManager
import com.lm.components.network.ttnet.net.http.request.GetRequest
import com.lm.components.network.ttnet.net.http.request.PostRequest
import org.json.JSONObject

/**
 * 网络服务实现类
 */
class TTNetServiceImpl private constructor() : TTNetService {

    companion object {
        private var TAG = "TTNetServiceImpl"

        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: TTNetServiceImpl? = null

        /**
         * 获取唯一实例
         */
        @JvmStatic
        fun getOrCreate(): TTNetServiceImpl {
            // The lock is taken on every call rather than after a first null check. The volatile
            // field makes the assigned instance visible to other threads.
            synchronized(TTNetServiceImpl::class.java) {
                if (instance == null) {
                    instance = TTNetServiceImpl()
                }
            }
            // This is non-null because the code here assigns instance and never clears it.
            return instance!!
        }
    }

    private var depend: Matcher2? = null
    private var articleNetwork: a_2? = null
    private var mContext: Context? = null

    fun init(application: Context, baseHeader: HeaderBase, monitoringService: EventReporter, threadPoolService: ThreadPoolCallback, appLogDepends: UmengReporter) {
        // TTNetApiHookListener.addCommonParams uses this matcher to decide which URLs skip common
        // parameters.
        depend = ContainsMatcher()
        articleNetwork = a_2()
        var context = application.applicationContext
        mContext = context
        // These assignments come before TTNetManager.init, because the hook and the header
        // interceptor it installs read them.
        ServiceLocator.headerBase = baseHeader
        ServiceLocator.monitorService = monitoringService
        ServiceLocator.threadPoolService = threadPoolService
        ServiceLocator.appLogDepend = appLogDepends
        TTNetManager.init(context, TTNetApiHookListener())
    }

    fun getDepend(): Matcher2? {
        return depend
    }

    /**
     * Wraps the caller's callback and passes both events through unchanged.
     */
    class ForwardingCallback(private val callback: TTNetService.Callback2) : TTNetService.Callback2 {
        override fun onSuccess(response: String?) {
            callback.onSuccess(response)
        }

        override fun onFailure(exception: Exception?, error: String?) {
            callback.onFailure(exception, error)
        }
    }

    /**
     * 发送get请求
     */
    @Throws(Exception::class)
    fun get(basicUrl: String, listener: TTNetService.Callback2) {
        val netRequestUrl = buildRequestUrl(basicUrl)
        GetRequest.send(netRequestUrl, ForwardingCallback(listener))
    }

    /**
     * 发送post请求
     */
    fun post(basicUrl: String, postParams: JSONObject, listener: TTNetService.Callback2) {
        val netRequestUrl = buildRequestUrl(basicUrl)
        LogFacade.d(TAG, "onSuccess  scene.getReqUrl() = %s, thread name  = %s", basicUrl, Thread.currentThread().name)
        // The request runs off the caller's thread, as a NETWORK task named "post_request_thread".
        ServiceLocator.threadPoolService.postTask(PostRequestTask(netRequestUrl, postParams, listener), "post_request_thread", NetTaskType.NETWORK)
    }

    /**
     * 构建网络请求的url, 有的时候会出现传入的是全路径的url，这个时候就不需要拼装了，直接返回basicUrl
     */
    fun buildRequestUrl(basicUrl: String): String {
        var netRequestUrl = if (TextUtils.isEmpty(basicUrl) || !(basicUrl.startsWith("https://") || basicUrl.startsWith("http://"))) {
            TTNetManager.baseUrl + basicUrl
        } else {
            basicUrl
        }
        LogFacade.d(TAG, " netRequestUrl = $netRequestUrl")
        return netRequestUrl

    }



    private class PostRequestTask(
            private val url: String,
            private val postParams: JSONObject,
            private val listener: TTNetService.Callback2
    ) : Runnable {
        override fun run() {
            try {
                LogFacade.e(TAG, "url = $url")
                PostRequest.send(Int.MAX_VALUE, url, postParams, listener)
            } catch (e: Exception) {
                e.printStackTrace()
                listener.onFailure(e, e.message)
            }
        }
    }

}
