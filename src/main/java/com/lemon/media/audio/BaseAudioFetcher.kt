/*
 * Keeps the listener sets that every audio fetcher shares. Subclasses produce the data and call
 * the protected dispatch methods, which invoke the listeners synchronously on the subclass's
 * thread.
 */
package com.lemon.media.audio

import java.util.concurrent.CopyOnWriteArraySet

abstract class BaseAudioFetcher : IAudioFetcher {

    /**
     * Iteration uses a snapshot, so listeners may add or remove themselves during a dispatch.
     * Adding the same lambda instance twice stores it only once.
     */
    private val dataReceivedListeners = CopyOnWriteArraySet<(data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) -> Unit>()
    private val errorListeners = CopyOnWriteArraySet<(Exception) -> Unit>()

    override fun addDataReceivedListener(dataReceivedListener: (data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) -> Unit) {
        dataReceivedListeners.add(dataReceivedListener)
    }

    /**
     * Removal matches by equality, so the same lambda instance that was added must be passed here.
     */
    override fun removeDataReceivedListener(dataReceivedListener: (data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) -> Unit) {
        dataReceivedListeners.remove(dataReceivedListener)
    }

    override fun addErrorListener(audioFetcherErrorListener: (Exception) -> Unit) {
        this.errorListeners.add(audioFetcherErrorListener)
    }

    override fun removeErrorListener(audioFetcherErrorListener: (Exception) -> Unit) {
        this.errorListeners.remove(audioFetcherErrorListener)
    }

    /**
     * MicrophoneAudioFetcher reuses one array for every read, so a listener must copy any bytes it
     * keeps past this call.
     */
    protected fun dispatchDataReceivedEvent(data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) {
        dataReceivedListeners.forEach {
            it(data, offset, size, presentationTimeUs)
        }
    }

    protected fun dispatchErrorEvent(error: Exception) {
        errorListeners.forEach {
            it(error)
        }
    }

}
