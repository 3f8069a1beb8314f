/*
 * Boots the app process. attachBaseContext installs MultiDex, sets the report context and lets
 * LaunchService attach. onCreate applies a saved locale on overseas builds and runs LaunchService.
 * Only when running in the process named "com.ss.android.eyeu" does it also set up URL hosts,
 * start a background remote-settings fetch, start the Slardar monitor, start Npth crash capture
 * and set the main router. The monitor is then tied to app foreground state through
 * ReportEnabledConsumer, which flips its debug mode.
 */
package com.lemon.faceu

import android.app.Application
import android.content.Context
import android.support.annotation.WorkerThread
import android.support.multidex.MultiDex
import com.android.maya_faceu_android.launch.LaunchService
import com.android.maya_faceu_android.router.RouterHolder
import com.lemon.faceu.business.remotesettings.RemoteSettingsManager
import com.lemon.faceu.business.remotesettings.RemoteSettingsRequestService
import com.lemon.faceu.contants.Constants
import com.lemon.faceu.contants.UrlHostManagerV2
import com.lemon.faceu.core.LocaleUtils
import com.lemon.faceu.core.MainRouter
import com.lemon.faceu.core.SceneGlobalConfig
import com.lemon.faceu.core.bootstrap.service.NetworkParamsProvider
import com.lemon.faceu.version.VersionConfig
import com.lemon.ltcommon.util.AppLifecycle
import com.lm.components.monitor.config.SlardarConfig
import com.lm.components.monitor.service.SlardarService
import com.lm.components.npth.NptConfig
import com.lm.components.npth.NpthHelper
import com.lm.components.report.applog.AppLogInfoService
import com.lm.components.report.util.ReportContext
import com.lm.components.thread.ThreadHelper
import com.lm.components.utils.StringUtils2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import my.maya.android.sdk.service_seek.ServiceLocator

class ShellApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // This comes first so that classes in secondary dex files can be loaded by the calls that
        // follow.
        MultiDex.install(this)
        ReportContext.setContext(this)
        // The safe call lets attach continue when the locator returns no LaunchService.
        ServiceLocator.getService(LaunchService::class.java)?.apply { onAttach(this@ShellApplication) }
    }

    override fun onCreate() {
        super.onCreate()
        if (VersionConfig.IS_OVERSEA) {
            // This runs before LaunchService.onCreate, so the saved language is already applied by
            // then.
            LocaleUtils.setAppLocale(applicationContext, LocaleUtils.getSavedLanguage(applicationContext))
        }
        ServiceLocator.getService(LaunchService::class.java).onCreate(this)
        // Only the main process initializes the components below
        if (StringUtils2.isInProcess(this, "com.ss.android.eyeu")) {
            initUrlAndRemoteSettings()
            initMonitor()
            initNpth()
            ServiceLocator.getService(RouterHolder::class.java).setRouter(MainRouter())
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        ServiceLocator.getService(LaunchService::class.java).onTerminate()
    }

    private fun initUrlAndRemoteSettings() {
        // Hosts are set up synchronously before the post, so they are ready when
        // requestRemoteSettings runs on the "initRemoteSettings" worker.
        UrlHostManagerV2.init(this)
        ThreadHelper.post(Runnable { requestRemoteSettings() },"initRemoteSettings")
    }

    @WorkerThread
    private fun requestRemoteSettings() {
        if (VersionConfig.IS_OVERSEA) {
            // Both branches pass false and 7200. Overseas builds use RemoteSettingsManager, while
            // other builds use the request service from the locator.
            RemoteSettingsManager.fetchSettings(false, 7200)
        } else {
            (ServiceLocator.getService(RemoteSettingsRequestService::class.java) as RemoteSettingsRequestService)
                    .pullSettings(false, 7200L)
        }
        // The global config (check, app, upgrade and shooting-recommend parts, 775 as its callers
        // ask) comes with the settings; a forced upgrade in it opens the upgrade screen.
        SceneGlobalConfig().requestConfig(775)
    }

    private fun initMonitor() {
        // These literals are turned into strings and passed to SlardarConfig by position. initNpth
        // repeats the same values, so both places must change together.
        val aid = 1138.toString()
        val deviceId = AppLogInfoService.getInstance().serverDeviceId
        val channel = Constants.CHANNEL
        val version = 5212.toString()
        val updateVersion = 5212.toString()
        val config = SlardarConfig(aid, deviceId, "5.2.1", channel,
                updateVersion, version, "5.2.1",
                "5.2.1", NetworkParamsProvider().getNetworkParams(this),
                AppLogInfoService.getInstance().lastSessionBatch,
                VersionConfig.IS_OVERSEA)
        SlardarService.getInstance().initMonitor(this, config)
        // Each foreground-state value is delivered on the main thread to ReportEnabledConsumer.
        AppLifecycle.foregroundSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportEnabledConsumer)
    }

    private fun initNpth() {
        val aid = 1138.toString()
        val appNameString = 5212.toString()
        val versionCode = 5212.toString()
        val channel = Constants.CHANNEL
        val versionName = "5.2.1"
        val deviceId = AppLogInfoService.getInstance().serverDeviceId
        val sessionHook = AppLogInfoService.getInstance().lastSessionBatch

        // aid and the second value are parsed back to ints here. The two "" arguments leave those
        // positions blank.
        val config = NptConfig(Integer.parseInt(aid),
                Integer.parseInt(appNameString),
                versionCode,
                versionName,
                channel,
                "",
                deviceId,
                "", sessionHook, VersionConfig.IS_OVERSEA)
        // The order is config first, then initialize, then Java and native crash capture.
        NpthHelper.getInstance().init(this, config)
        NpthHelper.getInstance().initialize()
        NpthHelper.getInstance().enableJavaCrash()
        NpthHelper.getInstance().enableNativeCrash()
    }

    /**
     * It is typed Consumer<Any> to match foregroundSubject, and accept casts each value to
     * Boolean.
     */
    private object ReportEnabledConsumer : Consumer<Any> {
        override fun accept(value: Any) {
            applyMonitorFlag(value as Boolean)
        }

        fun applyMonitorFlag(value: Boolean) {
            // The flag is inverted: a true value turns debug mode off, and a false value turns it
            // on.
            SlardarService.getInstance().setDebugMode(value.not())
        }

    }
}
