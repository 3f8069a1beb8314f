/*
 * Carries the app and device identity that the crash reporting setup in NpthHelper consumes, with
 * value-style equality. Only six fields go into toMap. The device, user and session ids are read
 * directly by the crash callbacks, and the overseas flag decides whether the upload endpoints are
 * replaced.
 */
package com.lm.components.npth

class NptConfig(private val aid: Int, private val updateVersionCode: Int, private val versionCode: String, private val appVersion: String, private val channel: String,
                private val releaseBuild: String, val deviceId: String, val userId: String, val sessionId: String, private val isOverSeas: Boolean) {

    fun isOverSeas() = isOverSeas

    /**
     * Builds a new HashMap on every call, so callers may change the result without touching this
     * config.
     */
    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map.put("aid", aid)
        map.put("update_version_code", updateVersionCode)
        map.put("version_code", versionCode)
        map.put("app_version", appVersion)
        map.put("channel", channel)
        map.put("release_build", releaseBuild)
        return map
    }

    /**
     * Compares all ten constructor values, including those toMap leaves out. Two configs with
     * identical maps can still differ by device, user, session or region.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other is NptConfig -> {
                return this.aid == other.aid &&
                        this.updateVersionCode == other.updateVersionCode &&
                        this.versionCode == other.versionCode &&
                        this.appVersion == other.appVersion &&
                        this.channel == other.channel &&
                        this.releaseBuild == other.releaseBuild &&
                        this.deviceId == other.deviceId &&
                        this.userId == other.userId &&
                        this.sessionId == other.sessionId &&
                        this.isOverSeas == other.isOverSeas
            }
            else -> return false
        }
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 at each step and letting Int
     * overflow wrap. The flag adds 1 when true and 0 when false, which keeps the hash consistent
     * with equals.
     */
    override fun hashCode(): Int {
        var result = aid
        result = 31 * result + updateVersionCode
        result = 31 * result + versionCode.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + channel.hashCode()
        result = 31 * result + releaseBuild.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + if (isOverSeas) 1 else 0
        return result
    }

    override fun toString(): String {
        return "NPTConfig(aid=$aid, updateVersionCode=$updateVersionCode, versionCode=$versionCode, appVersion=$appVersion, channel=$channel, releaseBuild=$releaseBuild, deviceId=$deviceId, userId=$userId, sessionId=$sessionId, isOverSeas=$isOverSeas)"
    }

}
