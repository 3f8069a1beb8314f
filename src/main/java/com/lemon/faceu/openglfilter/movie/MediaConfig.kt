package com.lemon.faceu.openglfilter.movie

object MediaConfig {

    /**
     * 10 * 1024 * 1024 = 10485760 bytes; chunkSize is 1 MiB.
     */
    var maxFileSize = 10 * 1024 * 1024

    var chunkSize = 1 * 1024 * 1024

    @Retention(AnnotationRetention.SOURCE)
    annotation class AudioSample

    // 音频通道
    @Retention(AnnotationRetention.SOURCE)
    annotation class AudioChannel
}
