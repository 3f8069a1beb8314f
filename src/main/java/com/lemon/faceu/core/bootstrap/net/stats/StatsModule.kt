/*
 * Sets up statistics reporting at startup. onInit configures the ReportManager singleton with a
 * ReportHost that supplies cached extra parameters, per-platform app info and a network client,
 * and that decides which platforms are enabled through an AB switch read from key-value storage.
 * It then subscribes a listener that, for each AbVersionSetEvent, reports the AB version to
 * TOUTIAO and passes it to setChannel. It also attaches callbacks from this file to
 * DataReportManager and SpecificParamHelper. The companion keeps the AB switch and its cache flag
 * as process-wide state shared by every instance.
 */
package com.lemon.faceu.core.bootstrap.net.stats

import android.content.Context
import android.os.Bundle
import com.bytedance.common.utility.NetworkClient
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.database.StorageManager
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.events.AbVersionSetEvent
import com.lemon.faceu.common.utlis.ChannelUtils
import com.lemon.faceu.core.bootstrap.net.ModuleBase
import com.lemon.faceu.core.bootstrap.service.AppLogParamsProvider
import com.lemon.faceu.datareport.manager.ReportManager as DataReportManager
import com.lemon.faceu.datareport.manager.SpecificParamHelper
import com.lemon.faceu.decorate.report.VideoReportData
import com.lemon.faceu.version.VersionConfig
import com.lm.components.report.ReportHost
import com.lm.components.report.ReportManager
import com.lm.components.report.StatsPltf
import com.lm.components.report.applog.AppLogInfoService
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.DeviceInfo
import java.util.HashMap

class StatsModule : ModuleBase() {
    /**
     * Filled lazily by getExtras; while the provider returns null it stays null and is fetched
     * again on the next call.
     */
    private var serverAbBundle: Bundle? = null
    private val abversEventListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Events of any other type are ignored.
            if (event is AbVersionSetEvent) {
                val abVersion = event.abVersion
                sendAbVid(abVersion)
                ReportManager.getInstance().setChannel(abVersion)
            }
        }
    }

    override fun onInit(context: Context) {
        ReportManager.getInstance().init(
            context,
            VersionConfig.isDebug(),
            true,
            object : ReportHost {
                override fun getExtras(): Bundle? {
                    if (serverAbBundle != null) {
                        return serverAbBundle
                    }
                    serverAbBundle = AppLogParamsProvider().getAppLogParams(context);
                    return serverAbBundle
                }

                // Builds new app info on each call. TOUTIAO gets the IMEI as device id and every
                // other platform the server device id. UM gets its own app id and the other
                // platforms share one.
                override fun getReporter(reporter: StatsPltf): ReportHost.AppInfo {
                    return ReportHost.AppInfo().apply {
                        setAppName("eyeu")
                        setChannel(ChannelUtils.getChannel(context))
                        if (reporter == StatsPltf.TOUTIAO) {
                            this.setDeviceId(DeviceInfo.getImei())
                        } else {
                            this.setDeviceId(AppLogInfoService.getInstance().getServerDeviceId())
                        }
                        this.setVersionCode(5212)
                        this.setVersionName("5.2.1")
                        if (reporter == StatsPltf.UM) {
                            this.setAppId("YOUR_UMENG_APP_KEY")
                        } else if (reporter == StatsPltf.TOUTIAO) {
                            this.setAppId("YOUR_APP_ID")
                        } else {
                            this.setAppId("YOUR_APP_ID")
                        }
                    }
                }

                override fun getNetworkClient(): NetworkClient? {
                    return ReportNetworkClient()
                }

                // With needAbControl off, every platform is enabled. With it on, UM is always off
                // and the others follow resolveAbValue(false), which reads storage once and then
                // answers from the cache; for example, a stored 1 turns TOUTIAO off.
                override fun isEnabled(pltf: StatsPltf): Boolean {
                    return if (VersionConfig.needAbControl) if (pltf == StatsPltf.UM) false else resolveAbValue(
                        false
                    ) else true
                }
            }
        )

        // Subscribing after ReportManager.init means the listener's report and setChannel calls
        // reach a manager that is already configured.
        EventBus.getInstance()
            .subscribe("AbversSetEventextends", abversEventListener)

        // EmptyDataCallback declares no members of its own, so only the interface's default
        // behaviour applies.
        DataReportManager.getInstance()
            .setListener(EmptyDataCallback)
        SpecificParamHelper.setCallback(DataReportProvider())
    }

    private fun sendAbVid(s: String?) {
        val map = HashMap<String, String>(1)
        // A null version is sent as an empty string, so the map always holds its single
        // serverABVid entry; the event goes to TOUTIAO only.
        map[serverAbVidKey] = s ?: ""
        ReportManager.getInstance().report(
            abInfoEvent,
            map,
            StatsPltf.TOUTIAO
        )
    }

    object EmptyDataCallback : DataReportManager.ReportListener

    /**
     * Reads the fill light status from VideoReportData and two ints from the pref store, which
     * fall back to -1 and 0 when a key holds no value.
     */
    class DataReportProvider : SpecificParamHelper.SpecificParamCallback {
        override fun getFillLight(): String {
            return VideoReportData.getInstance().mScreenBrightenStatus
        }

        override fun getAutoSaveMode(): Int {
            return StorageManager.getInstance().getPrefStore()
                .getInt(
                    20098,
                    -1
                )
        }

        override fun getDelayTakeValue(): Int {
            return StorageManager.getInstance().getPrefStore()
                .getInt(20093, 0)
        }

    }

    companion object {
        /**
         * Set only by readAbFromAccount when storage exists; once it is true, unforced
         * resolveAbValue calls skip storage.
         */
        private var serverAbCached = false
        private var abInfoEvent = "faceu_libra_serverab_info"
        private var serverAbVidKey = "serverABVid"
        private var serverAbEnabled = true
        /** Turned on once the remote config has been read (SceneGlobalConfig). */
        var uploadEnabled = false

        // The stored switch is read once and cached, unless a refresh is forced.
        fun resolveAbValue(forceRefresh: Boolean): Boolean {
            // A stored 0 enables and a stored 1 disables. Any other value, such as -1 when
            // StorageManager is null, keeps the previous flag, which starts as true. For example,
            // once a stored 1 is read, later unforced calls return false from the cache.
            var fromAccount = -1
            // A forced refresh reads storage even when a value is cached, but a result other than
            // 0 or 1 still keeps the old flag.
            if (forceRefresh) {
                fromAccount = readAbFromAccount()
            } else {
                if (serverAbCached) {
                    return serverAbEnabled
                }
                fromAccount = readAbFromAccount()
            }

            if (fromAccount == 0) {
                serverAbEnabled = true
            } else if (fromAccount == 1) {
                serverAbEnabled = false
            }
            return serverAbEnabled
        }

        private fun readAbFromAccount(): Int {
            // Before AppSettings is initialized this returns 0, which counts as enabled. The cache is
            // not marked, so the next call reads storage again.
            if (!AppSettings.isInitialized()) {
                return 0
            }

            val accountStorage = StorageManager.getInstance()
            var value = -1
            if (accountStorage != null) {
                val config = KVSysConfigStorage.getInstance()
                    .getInt(20151, 0)
                value = config
                // Marked as cached even when key 20151 is missing and the default 0 comes back,
                // which resolveAbValue treats as enabled.
                serverAbCached = true
            }
            return value
        }
    }
}
