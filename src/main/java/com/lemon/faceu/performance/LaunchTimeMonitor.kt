package com.lemon.faceu.performance

/** Launch timestamps (System.currentTimeMillis) that the start records. */
object LaunchTimeMonitor {
    @JvmField var frameworkStart: Long = 0
    @JvmField var appCreateBegin: Long = 0
    @JvmField var appCreateEnd: Long = 0
    @JvmField var loadAdStart: Long = 0
    @JvmField var loadAdEnd: Long = 0
    @JvmField var displayAdEnd: Long = 0
    @JvmField var splashAdEndTime: Long = 0
}
