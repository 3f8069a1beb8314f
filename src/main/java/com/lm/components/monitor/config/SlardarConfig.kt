package com.lm.components.monitor.config

/**
 * SlardarConfig配置串
 */
class SlardarConfig(
    val aid: String?,
    val deviceId: String?,
    val appVersion: String?,
    val channel: String?,
    val updateVersionCode: String?,
    val manifestVersionCode: String?,
    val versionCode: String?,
    val versionName: String?,
    val commonParams: Map<String, String>?,
    val sessionId: String?,
    val isOversea: Boolean, // 是否是海外
)
