/*
 * Holds one shared SlardarService whose initMonitor sets up MonitorCommon. It optionally points
 * the config and report URLs at the overseas hosts, builds a JSON of app and device identifiers,
 * and initialises MonitorCommon with a provider of common params, session id and uid. It then
 * starts BatteryCollector and only afterwards assigns slardarOperation. Because slardarOperation
 * is lateinit, reading it before initMonitor has finished throws
 * UninitializedPropertyAccessException.
 */
package com.lm.components.monitor.service

import android.content.Context
import android.util.Log
import com.bytedance.apm.battery.BatteryCollector
import com.bytedance.framwork.core.monitor.MonitorCommon
import com.bytedance.framwork.core.monitor.MonitorUtils
import com.lm.components.monitor.config.SlardarConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * Slardar上报服务
 */
class SlardarService private constructor() {

    /**
     * 操作对象
     */
    lateinit var slardarOperation: SlardarOperation

    /**
     * 单例模式
     */
    companion object {
        /**
         * The holder object is created once by JVM class initialisation, so every getInstance call
         * returns the same instance.
         */
        private val instanceLazy: Lazy<SlardarService> = lazy { InstanceHolder.instance }
        @JvmStatic
        fun getInstance(): SlardarService = instanceLazy.value
    }

    private object InstanceHolder {
        val instance: SlardarService = SlardarService()
    }

    /**
     * @param slardarConfig 初始化数据
     */
    internal fun initMonitor(context: Context, slardarConfig: SlardarConfig) {
        // 海外版本使用海外上报地址
        if (slardarConfig.isOversea) {
            MonitorCommon.setConfigUrls(
                listOf(
                    "https://stats-one.example/monitor/appmonitor/v2/settings",
                    "https://stats-two.example/monitor/appmonitor/v2/settings"
                )
            )
            MonitorCommon.setReportUrls(
                listOf(
                    "http://stats-three.example/monitor/collect/",
                    "http://stats-one.example/monitor/collect/"
                )
            )
        }

        val initConfig = JSONObject()
        try {
            // org.json's put with a null value removes the key, so a null deviceId leaves no
            // device_id entry at all.
            initConfig.put("aid", slardarConfig.aid)
            initConfig.put("device_id", slardarConfig.deviceId)
            initConfig.put("app_version", slardarConfig.appVersion)
            initConfig.put("channel", slardarConfig.channel)
            initConfig.put("update_version_code", slardarConfig.updateVersionCode)
            initConfig.put("manifest_version_code", slardarConfig.manifestVersionCode)
            initConfig.put("version_code", slardarConfig.versionCode)
            initConfig.put("version_name", slardarConfig.versionName)
        } catch (e: JSONException) {
            // Only a warning is logged; init still runs with the keys that were put before the
            // failure.
            Log.w("SlardarServiceImpl", "initMonitor: ", e)
        }
        MonitorCommon.init(context.applicationContext, initConfig, object : MonitorCommon.CommonParamsProvider {

            override fun getCommonParams(): Map<String, String> {
                // The !! throws NullPointerException when MonitorCommon requests a null
                // commonParams, not at init time; sessionId below behaves the same way.
                return slardarConfig.commonParams!!
            }

            override fun getSessionId(): String {
                return slardarConfig.sessionId!!
            }

            override fun getUid(): Long {
                // The start hands the monitor no user id (as it hands Npth an empty one, which
                // Npth reports as 0), so 0: no user.
                return 0L
            }

        })

        BatteryCollector.init(context)
        slardarOperation = SlardarOperationImpl()
    }

    fun setDebugMode(isDebugMode: Boolean) {
        MonitorUtils.setDebugMode(isDebugMode)
    }

}
