/*
 * Adapts ReportHost.AppInfo and an ab-version supplier to the AppLog AppContext interface. Version
 * name, channel and version code each answer several getters. The ab-related getters other than
 * getAbVersion return null or 0.
 */
package com.lm.components.report

import android.content.Context
import com.ss.android.common.AppContext

class AppContextImpl(
    private val context: Context,
    private val configInfo: ReportHost.AppInfo,
    private val abVersionFetcher: () -> String?
): AppContext {
    override fun getUpdateVersionCode(): Int = configInfo.versionCode
    override fun getContext(): Context = context
    override fun getStringAppName(): String = configInfo.appName
    override fun getAppName(): String = configInfo.appName
    override fun getVersion(): String = configInfo.versionName
    override fun getChannel(): String = configInfo.channel
    override fun getTweakedChannel(): String = configInfo.channel
    override fun getVersionCode(): Int = configInfo.versionCode
    override fun getDeviceId_2(): String = configInfo.deviceId
    override fun getManifestVersion(): String = configInfo.versionName
    override fun getManifestVersionCode(): Int = configInfo.versionCode
    /**
     * Parses appId as a decimal Int. For example, "42" gives 42, while a non-numeric or
     * out-of-range string falls back to 0.
     */
    override fun getAid(): Int {
        return try {
            configInfo.appId.toInt()
        } catch (e: Exception) {
            0
        }
    }
    /**
     * Calls the supplier on every read, so the result follows later changes instead of being a
     * snapshot.
     */
    override fun getAbVersion(): String? = abVersionFetcher()
    override fun getAbGroup(): String? = null
    override fun getFeedbackAppKey(): String? = null
    override fun getAbFlag(): Long = 0

    override fun getAbClient(): String? {
        return null
    }

    override fun getAbFeature(): String? {
        return null
    }
}
