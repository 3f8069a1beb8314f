/*
 * Wires the networking layer at startup: onInit first gives NetworkManager a config that posts AB
 * version changes to the EventBus and runs work on the shared NETWORK executor, then initializes
 * the TTNet service singleton, but only when ServiceLocator has no NetService yet. That init gets
 * request headers built from settings and device identifiers, plus three inner adapters.
 * MonitorCallback passes request logs and errors to SlardarService, ThreadPoolBridge maps the
 * network library's task types onto ThreadHelper task types, and AnalyticsBridge forwards
 * analytics events and common URL parameters to MobClickCombiner, AppLog and NetUtil.
 */
package com.lemon.faceu.core.bootstrap.net

import android.content.Context
import android.os.Build
import com.android.maya_faceu_android.net.NetService
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.settings.LoginUserUtils
import com.lemon.faceu.common.events.AbVersionSetEvent
import com.lemon.faceu.common.utlis.ChannelUtils
import com.lemon.faceu.contants.Constants
import com.lm.components.monitor.service.SlardarService
import com.lm.components.network.ttnet.HeaderBase
import com.lm.components.network.ttnet.depend.applog.UmengReporter
import com.lm.components.network.ttnet.depend.event.EventReporter
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolCallback
import com.lm.components.network.ttnet.service.TTNetServiceImpl
import com.lm.components.networks.NetworkConfig
import com.lm.components.networks.NetworkLog
import com.lm.components.networks.NetworkManager
import com.lm.components.report.applog.AppLogInfoService
import com.lm.components.thread.ThreadHelper
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.thread.TaskType
import com.lm.components.utils.DeviceInfo
import com.lm.components.utils.GpuInfoHelper
import com.lm.components.utils.StringUtils
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.NetUtil
import com.ss.android.common.lib.MobClickCombiner
import my.maya.android.sdk.service_seek.ServiceLocator
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class NetModuleInit : ModuleBase() {
    override fun onInit(context: Context) {
        // The NetworkManager config is set on every onInit call, even when the TTNet init below is
        // skipped.
        setupNetworkListener(context)

        // TTNet is initialized only while no NetService is registered; otherwise the existing
        // service is left as it is.
        if (ServiceLocator.getService(NetService::class.java) == null) {
            // The application context is passed rather than the caller's, so the long-lived
            // singleton does not hold a shorter-lived context.
            TTNetServiceImpl.getOrCreate().init(
                context.applicationContext,
                buildNetConfig(context),
                MonitorCallback(),
                ThreadPoolBridge(),
                AnalyticsBridge()
            )
        }
    }

    /**
     * The arguments are positional and must stay in the order HeaderBase's constructor declares.
     * Each value is read once, when this method runs: settings from AppSettings, ids from
     * AppLogInfoService, the channel, the device UUID, the logged-in user id, and the GPU
     * description passed through StringUtils.encode.
     */
    private fun buildNetConfig(context: Context): HeaderBase {
        return HeaderBase(
            AppSettings.getInstance().appLanguage,
            AppSettings.getInstance().platform.toString(),
            Constants.versionCode.toString(),
            AppSettings.getInstance().legacyValue,
            AppLogInfoService.getInstance().getServerDeviceId(),
            AppLogInfoService.getInstance().getInstallId(),
            Build.VERSION.SDK,
            ChannelUtils.getChannel(context),
            DeviceInfo.getDeviceUuid(),
            AppSettings.getInstance().location,
            "5.2.1",
            LoginUserUtils.userId.toString(),
            false,
            StringUtils.encode(GpuInfoHelper.getGpuInfo())
        )
    }

    private fun setupNetworkListener(context: Context) {
        NetworkManager.getInstance().setConfig(object : NetworkConfig() {
            // Each AB version string reported by the network layer is wrapped in an
            // AbVersionSetEvent for EventBus subscribers.
            override fun onAbversChanged(abvers: String) {
                EventBus.getInstance()
                    .post(AbVersionSetEvent(abvers))
            }

            // NetworkManager work runs on ThreadHelper's shared NETWORK pool and not on a pool of
            // its own.
            override fun getExecutor(): ExecutorService {
                return ThreadHelper.getExecutor(TaskType.NETWORK)
            }
        })
    }

    /**
     * Each method fetches SlardarService's slardarOperation on every call and forwards its
     * arguments unchanged.
     */
    private inner class MonitorCallback : EventReporter {
        override fun reportJson(type: String, logJson: JSONObject) {
            SlardarService.getInstance().slardarOperation.monitorLog(type, logJson)
        }

        /**
         * Goes to monitorApiError after an error-level log line; reportFailure below goes to
         * monitorSLA with the same arguments.
         */
        override fun reportEvent(
            duration: Long,
            sendTime: Long,
            sendUrl: String,
            sendIp: String,
            traceCode: String,
            status: Int,
            errorCode: Int,
            extJson: JSONObject
        ) {
            NetworkLog.e(tag, "monitorApiError")
            SlardarService.getInstance().slardarOperation
                .monitorApiError(duration, sendTime, sendUrl, sendIp, traceCode, status, errorCode, extJson)
        }

        override fun reportFailure(
            duration: Long,
            sendTime: Long,
            sendUrl: String,
            sendIp: String,
            traceCode: String,
            status: Int,
            errorCode: Int,
            extJson: JSONObject
        ) {
            NetworkLog.e(tag, "monitorSLA")
            SlardarService.getInstance().slardarOperation
                .monitorSLA(duration, sendTime, sendUrl, sendIp, traceCode, status, errorCode, extJson)
        }

        /**
         * The network library asks here whether a log type should be reported, and
         * SlardarService's switch gives the answer.
         */
        override fun getLogTypeSwitch(type: String): Boolean {
            NetworkLog.e(tag, "getLogTypeSwitch")
            return SlardarService.getInstance()
                .slardarOperation
                .getLogTypeSwitch(type)
        }
    }

    private inner class ThreadPoolBridge : ThreadPoolCallback {

        /**
         * Each name maps to the TaskType of the same name, except BACKGROUND, which runs on IO;
         * any other value also falls back to IO.
         */
        private fun toTaskType(type: NetTaskType): TaskType {
            return when (type) {
                NetTaskType.BACKGROUND -> TaskType.IO
                NetTaskType.NETWORK -> TaskType.NETWORK
                NetTaskType.DATABASE -> TaskType.DATABASE
                NetTaskType.IMMEDIATE -> TaskType.IMMEDIATE
                NetTaskType.HIGH -> TaskType.HIGH
                NetTaskType.NORMAL -> TaskType.NORMAL
                NetTaskType.LOW -> TaskType.LOW
                NetTaskType.COMPUTE -> TaskType.COMPUTE
                NetTaskType.SCHEDULER -> TaskType.SCHEDULER
                else -> TaskType.IO
            }
        }

        /**
         * Posts through ThreadHelper with the mapped type; for example, a NetTaskType.BACKGROUND
         * task is queued as TaskType.IO.
         */
        override fun postTask(
            task: Runnable,
            taskName: String,
            netTaskType: NetTaskType
        ) {
            ThreadHelper.postTask(task, taskName, toTaskType(netTaskType))
        }
    }

    private inner class AnalyticsBridge : UmengReporter {
        override fun onEvent(context: Context?, event: String?, label: String?) {
            MobClickCombiner.onEvent(context, event, label)
        }

        override fun onEvent(
            context: Context?,
            category: String?,
            tag: String?,
            label: String?,
            value: Long,
            extValue: Long,
            extJson: JSONObject?
        ) {
            MobClickCombiner.onEvent(context, category, tag, label, value, extValue, extJson)
        }

        /**
         * Domain statistics become a fixed get_domain_stat event with an empty string and two zero
         * values, so only extJson carries data.
         */
        override fun onDomainStat(
            context: Context?,
            extJson: JSONObject?
        ) {
            MobClickCombiner.onEvent(context, "get_domain_stat", "", 0L, 0L, extJson)
        }

        override fun addCommonParams(url: String, isApi: Boolean): String {
            return AppLog.addCommonParams(url, isApi)
        }

        override fun putCommonParams(
            params: Map<String, String>,
            isApi: Boolean
        ) {
            NetUtil.putCommonParams(params, isApi)
        }

        override fun tryWaitDeviceInit() {
            AppLog.tryWaitDeviceInit()
        }

    }

    companion object {
        /**
         * Log tag used by the MonitorCallback methods.
         */
        private var tag: String = "NetModuleInit"
    }
}
