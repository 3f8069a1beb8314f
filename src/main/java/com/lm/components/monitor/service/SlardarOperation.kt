package com.lm.components.monitor.service

import org.json.JSONObject

/**
 * 上报接口
 */
interface SlardarOperation {
    //统计上报
    fun monitorSLA(
        beginTimeSec: Long,
        duration: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        statusCode: Int,
        fromCache: Int,
        extJson: JSONObject
    )

    /**
     * Takes the same arguments as monitorSLA; the implementation forwards them to a different call.
     */
    fun monitorApiError(
        beginTimeSec: Long,
        duration: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        statusCode: Int,
        fromCache: Int,
        extJson: JSONObject
    )

    //自定义日志上报
    fun monitorLog(type: String, logJson: JSONObject)

    fun getLogTypeSwitch(type: String): Boolean
}
