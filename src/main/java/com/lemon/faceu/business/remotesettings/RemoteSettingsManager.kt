/*
 * Fetches remote settings and hands each section to its own store. fetchSettings either schedules
 * requests at once or, for a new user, waits for a device-registration callback first. Each
 * schedule runs one request on a network task and queues a second one after duration seconds. The
 * URL is built from ParamProvider's parameters plus fixed fields, and useDefault is shared state
 * that is written on each fetch and read when the URL is built.
 */
package com.lemon.faceu.business.remotesettings

import android.os.Build
import com.alibaba.fastjson.JSON
import com.lemon.faceu.business.effect.saveEffectBoardIconInfo
import com.lemon.faceu.business.effect.saveFilterBoardIconInfo
import com.lemon.faceu.business.web.data.H5DataManager
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.shareconfigstg.ShareConfigLoader
import com.lemon.faceu.contants.UrlHostManagerV2
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.effect.hotsticker.saveHotStickerToSp
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.networks.NetworkManager
import com.lm.components.networks.http.HttpScene
import com.lm.components.report.RegistrationListener
import com.lm.components.report.service.AppLogService
import com.lm.components.thread.ThreadHelper
import com.lm.components.thread.thread.TaskType
import org.json.JSONObject

object RemoteSettingsManager {

    private lateinit var listener: DeviceInfoListener

    /**
     * Sets both the debug and default URL flags; the most recent fetchSettings or schedule call
     * decides its value.
     */
    private var useDefault = false

    fun fetchSettings(default: Boolean, duration: Long) {
        val appSettings = AppSettings.getInstance()
        // New users skip the immediate request, and DeviceInfoListener calls scheduleRequest once
        // registration info changes.
        if (appSettings.isNewUser) {
            useDefault = default
            listener = DeviceInfoListener(duration)
            AppLogService.getInstance().addCallback(listener)
            return
        }
        scheduleRequest(default, duration)
    }

    private fun scheduleRequest(default: Boolean, duration: Long) {
        useDefault = default
        val request = Runnable { requestRemoteSettings() }
        // 立即请求一次，并在 duration 秒后再请求一次
        ThreadHelper.postTask(Runnable {
            request.run()
            // The delay is queued only after the first request call returns, so a duration of 30
            // gives a second request 30000 ms later.
            ThreadHelper.postTaskDelayed(request, "request settings thread",
                    TaskType.NETWORK, duration * 1000)
        }, "request settings thread", TaskType.NETWORK)
    }

    private fun reportEvent(eventName: String, vararg data: Pair<String, String>) {
        if (data.isNotEmpty()) {
            ReportManager.getInstance().reportEvent(eventName, mapOf(*data), StatsPltf.TOUTIAO)
        } else {
            ReportManager.getInstance().reportEvent(eventName, StatsPltf.TOUTIAO)
        }
    }

    private fun requestRemoteSettings() {
        // If building the URL or issuing the request throws, a "fail" status event is reported and
        // the error is logged.
        try {
            val url = buildRequestUrl()
            reportEvent("pull_oversea_settings_resource_begin")
            NetworkManager.getInstance().get(url, object : HttpScene.SceneListener {

                override fun onFailure2(scene: HttpScene?, responseObj: JSONObject?) {
                    Logger2.d("RemoteSettingsRequest", "re = $responseObj")
                }

                override fun onSuccess2(scene: HttpScene?, responseObj: JSONObject?) {
                    Logger2.d("RemoteSettingsRequest", "re = $responseObj")
                    // The !! operator throws if the success callback delivers null.
                    handleResponse(responseObj!!)
                }

            });
        } catch (e: Exception) {
            reportEvent("pull_oversea_settings_resource_status", "status" to "fail")
            Logger2.e("RemoteSettingsRequest", "failed to pull remote settings", e)
        }
    }

    private fun handleResponse(re: JSONObject) {
        reportEvent("pull_oversea_settings_resource_status", "status" to "success")
        // "data" and "app" must both be present because getJSONObject throws if either is missing,
        // whereas each section below is read with opt* and may be absent.
        val app = re.getJSONObject("data").getJSONObject("app")

        //更新请求URL域名配置
        app.optJSONObject("faceu_api_domain")?.let {
            // The "api" object is reparsed with fastjson into a string map and passed on as the
            // new API host configuration.
            UrlHostManagerV2.updateApiHosts(JSON.parse(it.get("api").toString()) as MutableMap<String, String>)
        }
        //effect board, filter icon
        saveEffectBoardIconInfo(app.optJSONObject("op_effect_icon"))
        saveFilterBoardIconInfo(app.optJSONObject("op_filter_icon"))
        val tipsData = app.optJSONObject("op_new_coming")
        // A missing section still overwrites the stored value, replacing it with an empty string;
        // the same holds at the next write.
        KVSysConfigStorage.getInstance().setString("tips_data_key", tipsData?.toString() ?: "")
        // 存储拍摄后运营配置
        val shootingDecoPicObj = app.optJSONObject("op_after_shooting_operation")
        KVSysConfigStorage.getInstance().setString("sys_op_decorate_pic_json", shootingDecoPicObj?.toString() ?: "")
        //更新分享配置文件
        run {
            val shareConfig = app.optJSONObject("faceu_share_douyin_config")
            shareConfig?.let {
                // The update runs only when both the section and a loader instance exist, and it
                // passes the section's "config" string together with the application context.
                ShareConfigLoader.getInstance()?.let { shareConfigLoader ->
                    shareConfigLoader.updateSettings(
                            shareConfig.optString("config"),
                            AppSettings.getInstance().context.applicationContext
                    )
                }
            }
        }
        // 热门特效贴纸
        saveHotStickerToSp(app.optJSONObject("faceu_op_sticker_hot_first"))
        //新用户调查问卷
        val newUserSurvey = app.optJSONObject("faceu_new_user_survey")
        // H5
        val h5Array = app.optJSONObject("faceu_op_h5")?.optJSONArray("h5");
        H5DataManager.updateConfig(newUserSurvey, h5Array)
    }

    private fun buildRequestUrl(): String {
        val params = ParamProvider.getParams()
        // Each parameter becomes key=value, and empty results from null pairs are dropped before
        // the rest are joined with "&", for example "channel=x&is_new_user=1".
        val urlParam = params.asSequence().map {
            it.toQueryParam()
        }.filter {
            it.isNotEmpty()
        }.joinToString("&")
        // The debug and default flags always carry the same 0 or 1, and the ParamProvider
        // parameters come after the fixed fields.
        return "https://i18n-api3.service.example/service/settings/v2/" + "?app=1" +
                "&debug=${if (useDefault) 1 else 0}" +
                "&device_platform=android" +
                "&os_version=${Build.VERSION.SDK}" +
                "&default=${if (useDefault) 1 else 0}" +
                "&$urlParam"
    }


    /**
     * Registered only on the new-user path; each onDeviceRegistrationInfoChanged call schedules
     * another immediate-plus-delayed pair of requests with the current useDefault.
     */
    private class DeviceInfoListener(private val duration: Long) : RegistrationListener {
        override fun onDeviceRegistrationInfoChanged(did: String?, iid: String?) {
            scheduleRequest(useDefault, duration)
        }

        override fun onDidLoadLocally(isLocalDid: Boolean) {
        }

        override fun onRemoteConfigUpdate(ok: Boolean, hasUpdate: Boolean) {
        }

    }

}
