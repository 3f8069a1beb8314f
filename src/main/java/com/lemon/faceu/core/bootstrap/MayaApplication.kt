/*
 * Application lifecycle implementation registered through @ServiceImpl. It stores the Application
 * and runs startup through CoreInitService. The constructor publishes the instance as sInstance,
 * so getInstance works only after construction, and sApplication stays null until onCreate.
 * onCreate branches by process: the main process runs initFull with every startup step, while
 * other processes run initLite, which sets up only analytics and push. LaunchTimeMonitor receives
 * the framework start time, the create begin time and, in the main process only, the create end
 * time.
 */
package com.lemon.faceu.core.bootstrap

import android.app.Application
import android.os.Build
import android.os.Trace
import com.android.maya_faceu_android.launch.ApplicationLifecycle
import com.lemon.faceu.analytics.AnalyticsManager
import com.lemon.faceu.common.utlis.ChannelUtils
import com.lemon.faceu.contants.Constants
import com.lemon.faceu.debug.EmptyDebugListener
import com.lemon.faceu.performance.LaunchTimeMonitor
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.utils.StringUtils2
import com.lm.components.utils.UtilsInitializer
import me.zane.maya_hugo.LogMethod
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(ApplicationLifecycle::class)
class MayaApplication : ApplicationLifecycle {

    /**
     * Written only in onCreate and read by CoreInitService. The private setter keeps all writes
     * inside this class.
     */
    var sApplication: Application? = null
        private set

    init {
        sInstance = this
    }

    companion object Companion {
        /**
         * Reading this before any instance has been constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sInstance: MayaApplication
        fun getInstance(): MayaApplication {
            return sInstance
        }
    }


    override fun attachBaseContext(app: Application) {
        // Recorded before onCreate runs, so this is the earliest launch timestamp.
        LaunchTimeMonitor.frameworkStart = System.currentTimeMillis()
        UtilsInitializer.init(app)
    }


    @LogMethod
    override fun onCreate(app: Application) {
        // Trace sections need API 18, which is why every begin and end call is wrapped in a
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection("Fu#onCreate")
        }
        // Must be stored before isMainProcess or any CoreInitService step runs, because all of
        // them read it.
        this.sApplication = app
        LaunchTimeMonitor.appCreateBegin = System.currentTimeMillis()
        EmptyDebugListener.getInstance().onPageEnter("application_oncreate_time")
        // Logger setup runs in every process, before the process check.
        CoreInitService.initLogger()
        // Other processes return here, so appCreateEnd and onPageExit are reached only in the
        // main process.
        if (!isMainProcess) {
            initLite()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Trace.endSection()
            }
            return
        }

        initFull()
        LaunchTimeMonitor.appCreateEnd = System.currentTimeMillis()
        EmptyDebugListener.getInstance().onPageExit("application_oncreate_time")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection()
        }
    }

    override fun onTerminate() {
        ReportManager.getInstance().onDestroy()
    }


    private val isMainProcess: Boolean
        get() = StringUtils2.isCurrentProcess(sApplication, "com.ss.android.eyeu")

    /**
     * 非主进程的初始化
     */
    private fun initLite() {
        // The same analytics setup as CoreInitService.initAnalytics, except that it passes false
        // and skips the config event.
        AnalyticsManager.getInstance().params = CoreInitService.createAppInfo
        AnalyticsManager.getInstance().init(
            sApplication?.applicationContext, false,
            ChannelUtils.getChannel(sApplication?.applicationContext)
        )
        CoreInitService.initPush(sApplication?.applicationContext!!)
    }

    private fun initFull() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Opens a nested section inside the one started by onCreate. initFull closes it before
            // onCreate closes its own.
            Trace.beginSection("Fu#onCreate")
        }

        //init kt module
        CoreInitService.initKtMainModule()

        //init Logger
        Logger2.init(
            sApplication!!.applicationContext, true, Constants.logDir,
            "Fu", ".xlog"
        )

        //应用AppLog 配置
        CoreInitService.initAppLog()

        //初始化AppLog统计
        CoreInitService.initAnalytics()

        // Native libraries are loaded only in the main process.
        CoreInitService.loadNativeLibs()

        CoreInitService.initInstalledAppTracker(sApplication!!)

        CoreInitService.initFresco()

        CoreInitService.registerReceivers()

        CoreInitService.initCrashReporter(sApplication!!)

        CoreInitService.initPerformanceMonitor()

        CoreInitService.initCameraPlugin()

        CoreInitService.initContext(sApplication?.applicationContext!!)

        // initPush repeats its own process check, which passes here because this is the main
        // process.
        CoreInitService.initPush((sApplication?.applicationContext!!))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection()
        }
    }
}
