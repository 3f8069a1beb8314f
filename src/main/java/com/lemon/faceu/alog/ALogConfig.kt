/*
 * Carries logging settings whose fields map to snake_case JSON keys through Gson's SerializedName,
 * with isEnable exposing the private enable flag.
 */
package com.lemon.faceu.alog

import com.google.gson.annotations.SerializedName

data class ALogConfig(

    @SerializedName("enable")
    private val enable: Boolean = true,

    @SerializedName("per_size")
    val perSize: Int = 2 * 1024 * 1024,

    @SerializedName("max_dir_size")
    val maxDirSize: Int = 20 * 1024 * 1024,

    @SerializedName("im_log_level")
    private val imLogLevel: Int = 2
) {
    fun isEnable() = enable
}
