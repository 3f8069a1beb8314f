/*
 * Forwards each report to MonitorUtils. SLA samples go to monitorApiSample, API errors to
 * monitorApiError and custom logs to monitorLog, each inside a catch-all so no Throwable reaches
 * the caller. getLogTypeSwitch queries MonitorUtils directly without that guard, so its exceptions
 * do propagate.
 */
package com.lm.components.monitor.service

import com.bytedance.framwork.core.monitor.MonitorUtils
import org.json.JSONObject

/**
 * 负责实际上报的实现
 */
internal class SlardarOperationImpl : SlardarOperation {
    /**
     * 上报统计信息
     */
    override fun monitorSLA(
        beginTimeSec: Long,
        duration: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        statusCode: Int,
        fromCache: Int,
        extJson: JSONObject
    ) {
        try {
            // fromCache is not passed on; monitorApiSample receives the other seven arguments in
            // their declared order.
            MonitorUtils.monitorApiSample(beginTimeSec, duration, sendUrl, sendIp, traceCode, statusCode, extJson)
        } catch (t: Throwable) {
        }
    }

    /**
     * trace发送接口
     */
    override fun monitorApiError(
        beginTimeSec: Long,
        duration: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        statusCode: Int,
        fromCache: Int,
        extJson: JSONObject
    ) {
        try {
            // fromCache is dropped here as well.
            MonitorUtils.monitorApiError(beginTimeSec, duration, sendUrl, sendIp, traceCode, statusCode, extJson)
        } catch (t: Throwable) {
        }
    }

    /**
     * 自定义日志上报
     */
    override fun monitorLog(type: String, logJson: JSONObject) {
        try {
            MonitorUtils.monitorLog(type, logJson)
        } catch (t: Throwable) {
        }
    }

    override fun getLogTypeSwitch(type: String): Boolean {
        return MonitorUtils.getLogTypeSwitch(type)
    }

}
