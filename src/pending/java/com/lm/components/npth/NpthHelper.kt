package com.lm.components.npth

import android.content.Context
import android.text.TextUtils
import com.bytedance.crash.e_2
import com.bytedance.crash.h_2

class NpthHelper {

    /**
     * Fetched again from h_2 on every access rather than cached.
     */
    val configManager: com.bytedance.crash.h.b get() = h_2.tf()

    private object SingletonHolder {
        val instance = NpthHelper()
    }

    fun initialize() {
        h_2.td()
    }

    fun enableNativeCrash() {
        h_2.te()
    }

    fun enableJavaCrash() {
        h_2.tc()
    }

    /**
     * The application context is passed, not the given one, so an activity is not retained.
     */
    fun init(context: Context, npthConfig: NptConfig) {
        h_2.a(context.applicationContext, object : e_2 {
            override fun ta(): MutableList<String> {
                return ArrayList()
            }

            override fun sZ(): MutableMap<String, Int> {
                return HashMap()
            }

            override fun sY(): Long {
                // An empty user id is reported as 0; any other value is parsed as a decimal long.
                return if (TextUtils.isEmpty(npthConfig.userId)) 0 else npthConfig.userId.toLong()
            }

            override fun getDeviceId(): String {
                return npthConfig.deviceId
            }

            override fun sX(): Map<String, Any> {
                return npthConfig.toMap()
            }

            override fun getSessionId(): String {
                return npthConfig.sessionId
            }
        })

        // Only overseas configs replace the upload endpoints; otherwise they stay as h_2 set them.
        // This runs after h_2.a registers the callbacks.
        if (npthConfig.isOverSeas()) {
            configManager.bC("https://api2.musical.ly/monitor/collect/c/crash")
            configManager.bz("https://api2.musical.ly/monitor/collect/c/crash")
            configManager.bA("https://api2.musical.ly/monitor/collect/c/native_bin_crash")
            configManager.bB("http://mon.byteoversea.com/monitor/collect/c/logcollect")
        }
    }

    companion object {
        /**
         * by lazy is synchronized by default, so all threads get the same instance.
         */
        val instance: NpthHelper by lazy { SingletonHolder.instance }
    }
}
