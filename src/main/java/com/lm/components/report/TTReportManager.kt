/*
 * Routes analytics events into the AppLog event-v3 pipeline. start initialises TeaAgent only while
 * local reporting is enabled, building the AppLog context from the ReportHost's TOUTIAO reporter
 * info. Each report override turns its arguments into a JSONObject, logs it and hands it to
 * AppLogService. The host tag is shared state that is read lazily as the ab version.
 */
package com.lm.components.report

import android.content.Context
import com.bytedance.common.utility.NetworkClient
import com.lm.components.report.service.AppLogService
import com.lm.components.report.util.FaceuAssistQuery
import com.lm.components.report.util.ReportLog
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.TeaAgent
import com.ss.android.common.applog.TeaConfig
import com.ss.android.common.applog.TeaConfigBuilder
import com.ss.android.common.applog.UrlConfig
import org.json.JSONException
import org.json.JSONObject

class TTReportManager : ReportChannel() {

    private var hostTag: String? = null

    /**
     * When local reporting is disabled, TeaAgent is not initialised here. The report methods below
     * still forward to AppLogService regardless.
     */
    fun start(context: Context, configure: ReportHost) {
        val manager = ReportManager.getInstance()
        if (manager.isLocalEnabled) {
            initTeaAgent(context, configure)
        }
    }

    private fun initTeaAgent(context: Context, configure: ReportHost) {
        NetworkClient.setDefault(configure.networkClient)
        val applicationContext = context.applicationContext
        val appInfo = configure.getReporter(StatsPltf.TOUTIAO)
        // The lambda captures this instance rather than the current tag value. A tag set later
        // through setHostTag is therefore what getAbVersion returns.
        val abVersionFetcher: () -> String? = {
            hostTag
        }
        val appContext = AppContextImpl(applicationContext, appInfo, abVersionFetcher)
        // This value is read once per init, so changing the assist value afterwards leaves the
        // encryption switch as it was.
        val debugPrefOn = "true" == FaceuAssistQuery.getAssistValue(ReportConfig.REPORT_DEBUG_PREF_KEY)
        val config: TeaConfig = createConfigBuilder(context, appContext)
                // log encryption is switched off while the debug assist value is "true"
                .setEncryptConfig(object: AppLog.ILogEncryptConfig {
                    override fun getEncryptSwitch(): Boolean {
                        return !debugPrefOn
                    }
                    override fun getEventV3Switch(): Boolean {
                        return true
                    }
                    override fun getRecoverySwitch(): Boolean {
                        return true
                    }
                }).setCustomerHeader(configure.getExtras())
                .setReportCrash(false)
                .build()
        // Debug mode also turns on Google ad id use. In debug mode, createConfigBuilder chooses
        // the SIG_ALIYUN url config instead of CHINA.
        val manager = ReportManager.getInstance()
        if (manager.isDebugEnabled) {
            AppLog.setUseGoogleAdId(true)
        }
        TeaAgent.init(config)
    }

    private fun createConfigBuilder(context: Context, appContext: AppContextImpl): TeaConfigBuilder {
        val manager = ReportManager.getInstance()
        return if (manager.isDebugEnabled) {
            TeaConfigBuilder.create(context, true, UrlConfig.SIG_ALIYUN, appContext)
        } else {
            TeaConfigBuilder.create(context, true, UrlConfig.CHINA, appContext)
        }
    }

    fun setHostTag(hostTag: String?) {
        this.hostTag = hostTag
    }

    protected override fun reportEvent(eventId: String, map: Map<String, String>?) {
        ReportLog.d("TTReportManager", "TTReportManager report eventId:$eventId,argument:$map")
        // Plain events go through the duration path with a duration of 0. The duration is only
        // logged and is never put into the JSON.
        reportWithDuration(eventId, map, 0)
    }

    protected override fun reportWithDuration(eventId: String, map: Map<String, String>?, duration: Int) {
        val json = JSONObject()
        // A null or empty map yields an empty JSON object. A null value becomes "", so its key is
        // kept; for example, {a=null} sends {"a":""}. If a JSONException stops the loop, the
        // partly filled object is still sent.
        if (map != null && !map.isEmpty()) {
            try {
                val iterator = map.keys.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = map[key] ?: ""
                    json.put(key, value)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        ReportLog.d("TTReportManager", "report---> eventId:$eventId\nargument:$json\n,du:$duration")
        ReportLog.d("TTReportManager", "-------------------------------------------------------------------------------------------------")
        AppLogService.getInstance().onEventV3(eventId, json)
    }

    protected override fun reportJson(eventId: String, json: JSONObject?) {
        ReportLog.d("TTReportManager", "report---> eventId:$eventId\nargument:$json\n")
        ReportLog.d("TTReportManager", "-------------------------------------------------------------------------------------------------")
        // The JSON is passed on unchanged, including when it is null.
        AppLogService.getInstance().onEventV3(eventId, json)
    }

    protected override fun reportWithObjectMap(eventId: String, map: HashMap<String, Any>?) {
        val json = JSONObject()
        if (map != null && !map.isEmpty()) {
            try {
                val iterator = map.keys.iterator()

                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = map[key] ?: ""
                    // Values keep their own types, so numbers and booleans stay typed in the JSON.
                    // Null values become empty strings, as in reportWithDuration.
                    json.put(key, value)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        ReportLog.d("TTReportManager", "report---> eventId:$eventId\nargument:$json")
        ReportLog.d("TTReportManager", "-------------------------------------------------------------------------------------------------")
        AppLogService.getInstance().onEventV3(eventId, json)
    }
}
