/*
 * Reads a file's audio frames on a dedicated handler thread and forwards each frame to the data
 * listeners. When the thread quits, an exception is reported to the error listeners, then to
 * fetchFinishedListener, and only after that is the extractor stopped.
 */
package com.lemon.media.audio

import com.lemon.media.Logger
import com.lemon.media.base.util.SimpleHandlerThread
import com.lemon.media.extractor.AudioExtractor

class AudioFileFetcher(private val inputFilePath: String) : BaseAudioFetcher() {

    private val thread = SimpleHandlerThread("AudioFileFetcher")

    var fetchFinishedListener: ((exception: Exception?) -> Unit)? = null

    override fun start() {
        thread.start()
        var audioExtractor: AudioExtractor? = null
        // The extractor is created and driven on the handler thread. An error it reports is
        // rethrown inside a task posted to that thread, not inside the callback itself.
        thread.post {
            audioExtractor = AudioExtractor(inputFilePath) {
                it?.let {
                    thread.post{
                        throw it
                    }
                }
            }
            postInterval(0, 0) {
                // Listeners receive the frame buffer's backing array together with its offset,
                // size and timestamp.
                audioExtractor?.consumeNextFrame {buffer, offset, size, presentationTimeUs ->
                    dispatchDataReceivedEvent(buffer.array(), offset, size, presentationTimeUs)
                }
                true
            }
            audioExtractor?.start()
        }

        // Stop failures are only logged, so they cannot hide the exception or skip the listener
        // calls made before them.
        thread.doOnQuit { exception ->
            exception?.let {
                dispatchErrorEvent(it)
            }
            fetchFinishedListener?.invoke(exception)

            try {
                audioExtractor?.stop()
            } catch (e: Exception) {
                Logger.w("audio_file_fecther", "unknowed error happened when stop audio extractor", e)
            }
        }
    }

    /**
     * Quitting the thread triggers the doOnQuit cleanup above.
     */
    override fun stop() {
        thread.safeQuit()
    }
}
