/*
 * Wraps the static Npth crash library behind one process-wide instance. init registers the common
 * parameters taken from an NptConfig, using the application context rather than the caller's
 * context. The initialize and enable methods pass straight through to Npth.
 */
package com.lm.components.npth

import android.content.Context
import android.text.TextUtils
import com.bytedance.crash.ConfigManager
import com.bytedance.crash.ICommonParams
import com.bytedance.crash.Npth

class NpthHelper {

    /**
     * Fetched again from Npth on every access rather than cached.
     */
    val configManager: ConfigManager get() = Npth.getConfigManager()

    /**
     * Both the holder and the lazy wrapper defer creation until the first getInstance call.
     * Kotlin's default lazy mode makes that first creation synchronized.
     */
    private object SingletonHolder {
        val instance = NpthHelper()
    }

    fun initialize() {
        Npth.initialize()
    }

    fun enableNativeCrash() {
        Npth.enableNativeCrash()
    }

    fun enableJavaCrash() {
        Npth.enableJavaCrash()
    }

    fun init(context: Context, npthConfig: NptConfig) {
        // The anonymous ICommonParams reads the config on each callback. Patch and plugin info are
        // always returned as empty new collections.
        Npth.init(context.applicationContext, object : ICommonParams {
            override fun getPatchInfo(): MutableList<String> {
                return ArrayList()
            }

            override fun getPluginInfo(): MutableMap<String, Int> {
                return HashMap()
            }

            // An empty id is reported as 0. A non-empty id must be decimal digits within Long
            // range, otherwise toLong throws NumberFormatException; for example, "12a" throws.
            override fun getUserId(): Long {
                return if (TextUtils.isEmpty(npthConfig.userId)) 0 else npthConfig.userId.toLong()
            }

            override fun getDeviceId(): String {
                return npthConfig.deviceId
            }

            override fun getCommonParams(): Map<String, Any> {
                return npthConfig.toMap()
            }

            override fun getSessionId(): String {
                return npthConfig.sessionId
            }
        })

        // Only overseas configs replace the upload endpoints; otherwise they stay as Npth set them.
        // This runs after Npth.init registers the callbacks.
        if (npthConfig.isOverSeas()) {
            configManager.setJavaCrashUploadUrl("https://api2.musical.ly/monitor/collect/c/crash")
            configManager.setLaunchCrashUploadUrl("https://api2.musical.ly/monitor/collect/c/crash")
            configManager.setNativeCrashUploadUrl("https://api2.musical.ly/monitor/collect/c/native_bin_crash")
            configManager.setAlogUploadUrl("https://mon.byteoversea.com/monitor/collect/c/logcollect")
        }
    }

    /**
     * getInstance always returns the same holder instance through this lazy value.
     */
    companion object {
        private val instanceLazy = lazy { SingletonHolder.instance }

        @JvmStatic
        fun getInstance(): NpthHelper = instanceLazy.value
    }
}
