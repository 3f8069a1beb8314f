/*
 * Contract for audio sources: start begins delivering data chunks with microsecond timestamps to
 * the listeners, and stop ends delivery.
 */
package com.lemon.media.audio

interface IAudioFetcher {

    fun start()

    /**
     * Declared for Java callers because stop may block, as the microphone fetcher's thread join
     * does.
     */
    @Throws(InterruptedException::class)
    fun stop()

    fun addDataReceivedListener(dataReceivedListener: (data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) -> Unit)

    fun removeDataReceivedListener(dataReceivedListener: (data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) -> Unit)

    fun addErrorListener(audioFetcherErrorListener: (Exception) -> Unit)

    fun removeErrorListener(audioFetcherErrorListener: (Exception) -> Unit)

}
