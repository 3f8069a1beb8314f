/*
 * Describes one shutter resource campaign. isInvalid flags any zero field, an empty URL, or an end
 * time that is not after the begin time.
 */
package com.lemon.faceu.business.bizshutter

data class ShutterConfig(
        val version: Int,
        val status: Int,
        val beginTime: Long,
        val endTime: Long,
        val resourceUrl: String,
        val downloadStatus: Int = 0
) {
    fun isInvalid() = version == 0 || status == 0
            || beginTime == 0L || endTime == 0L || endTime <= beginTime
            || resourceUrl == ""
}
