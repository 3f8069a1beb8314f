package com.lm.components.monitor.service

import org.json.JSONObject

/**
 * 上报接口
 */
interface SlardarOperation {
    //统计上报
    fun sendStats(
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
     * Takes the same arguments as sendStats; the implementation forwards them to a different call.
     */
    fun sendTrace(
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
    fun sendCustomLog(type: String, logJson: JSONObject)

    fun getLogTypeSwitch(type: String): Boolean
}
