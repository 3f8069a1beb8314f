package com.lemon.faceu.performance

/** Launch timestamps (System.currentTimeMillis) that the start records. */
object LaunchTimeMonitor {
    @JvmField var frameworkStart: Long = 0
    @JvmField var appCreateBegin: Long = 0
    @JvmField var appCreateEnd: Long = 0
    @JvmField var mainCreateStartTime: Long = 0
    @JvmField var mainCreateEndTime: Long = 0
    @JvmField var mainFirstResumeTime: Long = 0
    @JvmField var loadAdStart: Long = 0
    @JvmField var loadAdEnd: Long = 0
    @JvmField var displayAdEnd: Long = 0
    @JvmField var splashAdEndTime: Long = 0
    @JvmField var cameraTriggerBegin: Long = 0
    @JvmField var cameraOpenStart: Long = 0
    @JvmField var cameraPreviewStart: Long = 0
    @JvmField var firstFrameTime: Long = 0
    @JvmField var firstDrawTime: Long = 0
    @JvmField var firstDrawFrameEnd: Long = 0

    /** Logs each recorded phase as milliseconds after the framework start. */
    @JvmStatic
    fun logStartupTimes() {
        val times = linkedMapOf("appCreateBegin" to appCreateBegin, "appCreateEnd" to appCreateEnd,
                "mainCreateStart" to mainCreateStartTime, "mainCreateEnd" to mainCreateEndTime,
                "mainFirstResume" to mainFirstResumeTime, "cameraTriggerBegin" to cameraTriggerBegin,
                "cameraOpenStart" to cameraOpenStart, "cameraPreviewStart" to cameraPreviewStart,
                "firstFrame" to firstFrameTime, "firstDrawFrameEnd" to firstDrawFrameEnd)
        for ((name, time) in times) {
            if (time != 0L) android.util.Log.d("LaunchTimeMonitor", "$name +${time - frameworkStart} ms")
        }
    }
}
