package com.lemon.faceu.openglfilter.movie

object MediaConfig {

    /**
     * 10 * 1024 * 1024 = 10485760 bytes; chunkSize is 1 MiB.
     */
    var maxFileSize = 10 * 1024 * 1024

    var chunkSize = 1 * 1024 * 1024

    /** Video bitrates (bits per second) of the low and high recording quality. */
    var lowBitrate = getDefaultLowBitrate()

    var highBitrate = getDefaultHighBitrate()

    fun getDefaultLowBitrate() = 4 * 1000 * 1000

    fun getDefaultHighBitrate() = 8 * 1000 * 1000

    /** Mime type of the recorded video track. */
    var videoConfig = "video/avc"

    var frameRate = 30

    @Retention(AnnotationRetention.SOURCE)
    annotation class AudioSample

    // 音频通道
    @Retention(AnnotationRetention.SOURCE)
    annotation class AudioChannel
}
