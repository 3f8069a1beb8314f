/*
 * Fetches remote settings over HTTP on a repeating schedule and spreads the returned JSON over the
 * app's configuration stores and helpers. pullSettings keeps the debug flag and posts a
 * RepeatingTask on a network thread, and each run builds a fresh URL from ParamProvider's
 * parameters and issues a GET. A successful response goes to onSettingsReceived, which reports
 * success and posts applySettings on another thread, where each known key is read and handed to
 * its helper or written to KVSysConfigStorage.
 */
package com.lemon.faceu.business.remotesettings

import android.os.Build
import com.alibaba.fastjson.JSON
import com.android.maya_faceu_android.service_remote_setting.RemoteSettingService
import com.lemon.faceu.business.advertisement.AdConfigUtil
import com.lemon.faceu.business.advertisement.recommend.RecommendHelper
import com.lemon.faceu.business.bizshutter.ShutterHelper
import com.lemon.faceu.business.effect.saveEffectBoardIconInfo
import com.lemon.faceu.business.effect.saveFilterBoardIconInfo
import com.lemon.faceu.business.effect.shareguide.ShareStickConfig
import com.lemon.faceu.business.mainpage.MainPageHelper
import com.lemon.faceu.business.web.data.H5DataManager
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.shareconfigstg.ShareConfigLoader
import com.lemon.faceu.contants.UrlHostManagerV2
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.effect.hotsticker.saveHotStickerToSp
import com.lemon.faceu.openglfilter.movie.MediaConfig
import com.lemon.faceu.plugin.externalshare.config.DuoshanShareConfig
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.networks.NetworkManager
import com.lm.components.networks.http.HttpScene
import com.lm.components.thread.ThreadHelper
import com.lm.components.thread.thread.TaskType
import com.lm.share.ShareDowngradeHelper
import my.maya.android.sdk.service_annotation.ServiceImpl
import org.json.JSONObject

/**
 * 接受远程配置的服务
 *
 */
@ServiceImpl(RemoteSettingService::class)
class RemoteSettingsService : RemoteSettingService, RemoteSettingsRequestService {
    /**
     * Written by pullSettings and read by buildRequestUrl on each run, where it sets both the
     * debug and default query values.
     */
    private var debug = false

    /**
     * interval is in seconds: RepeatingTask multiplies it by 1000 before posting the next run.
     */
    override fun pullSettings(debug : Boolean, interval: Long){
        this.debug = debug
        val r = Runnable {
            try {
                // Built inside the runnable, so each repeat sends the values the parameter classes
                // give at that moment.
                val req = buildRequestUrl()
                Logger2.i("RemoteSettingsRequest", "pull remote settings from url:$req")
                reportEvent("pull_settings_resource_begin")
                NetworkManager.getInstance().get(req, object : HttpScene.SceneListener {
                    override fun onSuccess2(scene: HttpScene?, jsonObject: JSONObject?) {
                        // A null body becomes an empty JSONObject, so applySettings sees every key
                        // as missing; the user settings are always passed as an empty object.
                        onSettingsReceived(jsonObject ?: JSONObject(), JSONObject())
                    }

                    // Failures reported through this callback are only logged; the fail event is
                    // sent only when an exception escapes buildRequestUrl or get.
                    override fun onFailure2(scene: HttpScene?, jsonObject: JSONObject?) {
                        Logger2.d("RemoteSettingsRequest", "re = $jsonObject")
                    }
                })
            } catch (e: Exception) {
                reportEvent("pull_settings_resource_status", "status" to "fail")
                Logger2.e("RemoteSettingsRequest", "failed to pull remote settings", e)
            }
        }
        ThreadHelper.postTask(RepeatingTask(r, interval), "request settings thread", TaskType.NETWORK)
    }

    /**
     * With pairs, the event is sent with a map of them, a duplicate key keeping its last value;
     * with none, the overload without a map is used.
     */
    private fun reportEvent(eventId: String, vararg params: Pair<String, String>) {
        if (params.isNotEmpty()) {
            ReportManager.getInstance().reportEvent(eventId, mapOf(*params), StatsPltf.TOUTIAO)
        } else {
            ReportManager.getInstance().reportEvent(eventId, StatsPltf.TOUTIAO)
        }
    }

    override fun onSettingsReceived(app: JSONObject, userSettings: JSONObject) {
        Logger2.i("RemoteSettings", "-------onRemoteSettingsReceived-----------")

        this.run {
            // Success is reported when the response arrives and before applySettings runs, so it
            // says nothing about whether applying worked.
            reportEvent("pull_settings_resource_status", "status" to "success")
            // applySettings runs on a separately posted thread, so this callback returns at once
            // and an exception while applying never reaches it.
            ThreadHelper.post(Runnable {
                applySettings(app)
            }, "handle-settings")
        }
    }

    /**
     * Steps run in order with nothing catching, so an exception in one step leaves every later key
     * unapplied. optJSONObject gives null for a missing or non-object key, and for tips_data_key
     * and sys_op_decorate_pic_json that null writes an empty string over the stored value.
     */
    private fun applySettings(settings: JSONObject) {
        // 表情板Icon
        saveEffectBoardIconInfo(settings.optJSONObject("op_effect_icon"))
        // 滤镜板Icon
        saveFilterBoardIconInfo(settings.optJSONObject("op_filter_icon"))
        // 新品上市
        KVSysConfigStorage.getInstance().setString("tips_data_key",
                settings.optJSONObject("op_new_coming")?.toString() ?: "")
        // 快门按钮Icon
        val shutterIcon = settings.optJSONObject("op_shutter_icon")
        ShutterHelper.updateConfig(shutterIcon)

        // 首页配置
        val homepageConfig = settings.optJSONObject("op_homepage_config")
        MainPageHelper.saveHomepageConfig(homepageConfig)

        // 拍后操作配置
        KVSysConfigStorage.getInstance().setString("sys_op_decorate_pic_json",
                settings.optJSONObject("op_after_shooting_operation")?.toString() ?: "")
        // 拍后推荐页: kept until the server's version "cv" is newer, or while none is stored
        settings.optJSONObject("shootingrec")?.apply {
            // Example: with a stored version of 3, cv 5 saves the page, while cv 3 saves only when
            // the local list is empty; a missing cv counts as 0.
            if (RecommendHelper.loadRecommendList().isEmpty() || optInt("cv", 0) > RecommendHelper.getLocalVersion()) {
                RecommendHelper.saveRecommendPage(optInt("cv", 0), toString())
            }
        }
        // 美体界面
        settings.optJSONObject("op_beauty_body")?.apply {
            // 只保留低15位
            val what_end_phone = this.optInt("what_end_phone") and 0x7fff
            // Example: 0x18001 becomes 1 and -1 becomes 32767; a missing what_end_phone gives 0.
            AppSettings.getInstance().setPhoneEnd(what_end_phone)
        }
        // 视频码率
        settings.optJSONObject("media_configs")?.apply{
            this.apply {
                // optInt falls back to the MediaConfig default when the key is missing or not
                // numeric, so a present media_configs object always rewrites both bitrates.
                this.optInt("video_high_bitrate", MediaConfig.getDefaultHighBitrate()).apply {
                    KVSysConfigStorage.getInstance().setInt(
                        "sys_media_high_bitrate", this)
                }
                this.optInt("video_low_bitrate", MediaConfig.getDefaultLowBitrate()).apply {
                    KVSysConfigStorage.getInstance().setInt(
                        "sys_media_low_bitrate", this)
                }
            }
        }

        // 广告 webview配置
        AdConfigUtil.saveWebviewConfig(settings.optJSONObject("ad_webview_sdk_config"))
        // 多闪分享
        DuoshanShareConfig.saveConfig(settings.optJSONObject("op_share_to_duoshan"))
        // 分享降级
        ShareDowngradeHelper.applyConfig(settings.optJSONObject("op_share_downgrade"))
        // 特效引擎开关
        settings.optJSONObject("op_code_config")?.apply {
            this.apply {
                // When op_code_config is present but a key is missing, the multi-engine switch
                // defaults to 1 and the context switch to 0.
                this.optInt("multi_effect_engine_enable", 1).apply {
                    KVSysConfigStorage.getInstance().setInt(
                        "sys_code_multi_effect_engine", this)
                }
                this.optInt("use_effect_engine_context_enable", 0).apply {
                    KVSysConfigStorage.getInstance().setInt(
                        "sys_code_use_effect_engine_context", this)
                }
            }
        }
        // 下发API域名
        settings.optJSONObject("faceu_api_domain")?.apply {
            // JSONObject get throws when api is absent, and the cast fails unless api parses to a
            // map; either exception ends applySettings here.
            UrlHostManagerV2.updateApiHosts(JSON.parse(this["api"].toString()) as MutableMap<*, *>)
        }
        // 发布到多闪
        settings.optJSONObject("faceu_publish_to_duoshan")?.apply {
            val value = this.optInt("op_save_and_send", 0)
            // Only a value of exactly 1 is stored as 1; any other value, 2 included, or a missing
            // key stores 0.
            KVSysConfigStorage.getInstance().setInt("sys_info_save_and_send", if (value == 1) 1 else 0)
        }
        // 下发转抖音配置
        settings.optJSONObject("faceu_share_douyin_config")?.apply {
            // A missing config is passed as an empty string, and the whole step is skipped when
            // getInstance returns null.
            ShareConfigLoader.getInstance()?.updateSettings(this.optString("config"), AppSettings.getInstance().context.applicationContext)
        }
        // 下发一级贴纸列表配置
        saveHotStickerToSp(settings.optJSONObject("faceu_op_sticker_hot_first"))
        // H5 用户调研
        val h5Array = settings.optJSONObject("faceu_op_h5")?.optJSONArray("h5")
        // h5Array is null when faceu_op_h5 or its h5 array is absent, so either argument may be
        // null here.
        H5DataManager.updateConfig(settings.optJSONObject("faceu_new_user_survey"), h5Array)
        // 分享配置
        ShareSettingsFacade.getInstance().updateData(
                settings.optString("faceu_share_toutiao_config"),
                settings.optString("faceu_share_config")
        )
        // 分享引导配置
        ShareStickConfig.instance.updateConfig(settings.optString("share_guide_sticker_config"))
    }

    /**
     * Example: with debug true the URL is the settings URL, then
     * ?app=1&debug=1&device_platform=android&os_version=<api level>&default=1&, then the
     * parameters in ParamProvider's order.
     */
    private fun buildRequestUrl(): String {

        // Empty query strings are dropped so no && appears; if all are empty, the URL ends with a
        // bare &.
        val result = ParamProvider.getParams().asSequence()
                .map { it.toQueryParam() }
                .filter { !it.isEmpty() }
                .joinToString("&")
        return getSettingsUrl() +
                "?app=1&debug=${if (debug) 1 else 0}&device_platform=android" +
                "&os_version=${Build.VERSION.SDK}&default=${if (debug) 1 else 0}" +
                "&$result"
    }

    /**
     * Runs the request at once, then posts itself again after intervalSeconds converted to
     * milliseconds, e.g. 600 gives 600000, so the request repeats every interval.
     */
    class RepeatingTask(
        private val runnable: Runnable,
        private val intervalSeconds: Long) : Runnable {



        /**
         * The next run is posted only after runnable returns, so the delay counts from the end of
         * the request call; pullSettings' runnable catches Exception, so a failed attempt still
         * reposts.
         */
        override fun run() {
            runnable.run()
            ThreadHelper.postTaskDelayed(this, "request settings thread", TaskType.NETWORK, intervalSeconds * 1000L)
        }
    }
}
