/*
 * Renders the video at inputPath into a RecorderThread that writes outputPath at the given size,
 * optionally through a filter, and also carries the sound when not muted. start() wires the
 * thread: once its surface exists, a VideoFileRender draws into it, and an AudioFileFetcher plus
 * an AudioExtractor handle the sound. A shared counter of live sources decides when the thread
 * quits. The stopped block tears down the render and extractor, then reports either the exception
 * or the output path.
 */
package com.lemon.media.composer

import android.annotation.TargetApi
import android.os.Build
import com.lemon.media.audio.AudioFileFetcher
import com.lemon.media.egl.filter.IVideoFilter
import com.lemon.media.extractor.AudioExtractor
import com.lemon.media.recorder.RecorderThread
import java.util.concurrent.atomic.AtomicInteger

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class MediaComposer(
        internal val inputPath: String,
        private val outputPath: String,
        private val outputWidth: Int,
        private val outputHeight: Int,
        internal val mute: Boolean = true,
        var filter: IVideoFilter? = null) {
    /**
     * Called with outputPath when a run stops with no exception; otherwise only the error listener
     * is called.
     */
    var onMediaRecorderStoppedListener: ((String) -> Unit)? = null
    var onMediaRecorderErrorOccurListener: ((Exception) -> Unit)? = null

    private var composeThread: RecorderThread? = null

    fun start() {
        if (composeThread != null) {
            // Only one run at a time: composeThread is set after thread.start() and cleared only
            // in the stopped block, so calling start() again before then throws.
            throw IllegalThreadStateException("last thread is recording!!")
        }

        // sources still feeding the recorder; it quits once this drops to zero
        // (the video render is counted from the start)
        val leftMedeSourceCount = AtomicInteger(1)

        val thread = RecorderThread(outputPath, outputWidth, outputHeight)

        val fetcher: AudioFileFetcher? = if (mute) null else {
            // Audio adds a second source, so unmuted the count goes from 1 to 2 and the thread
            // quits only after both the fetcher and the render have finished.
            leftMedeSourceCount.incrementAndGet()

            AudioFileFetcher(inputPath).apply {
                setFetchFinishedListener {
                    if (leftMedeSourceCount.decrementAndGet() == 0) thread.safeQuit(-1, false)
                }
            }
        }

        fetcher?.addErrorListener {
            thread.post {
                // The fetcher's error is rethrown on the recorder thread, not on the caller's
                // thread.
                throw it
            }
        }
        thread.setAudioFetcher(fetcher)

        thread.setDoOnSurfaceCreatedBlock { surface, width, height ->

            VideoFileRender(inputPath, surface, width, height, filter).also { render ->
                render.setDoOnRenderFinishedBlock {
                    // A render error is rethrown on the recorder thread, and the render is still
                    // counted down on the next line.
                    it?.let { e -> post { throw e } }
                    if (leftMedeSourceCount.decrementAndGet() == 0) thread.safeQuit(-1, false)
                }

                render.start()

                // The render is kept in the thread-local map so the stopped block can look it up
                // by the same key and stop it.
                threadLocal.get()[VideoFileRender::class.java.name] = render

                if (!mute) {
                    AudioExtractor(inputPath) {
                    }.also { extractor ->
                        extractor.start()
                        threadLocal.get()[AudioExtractor::class.java.name] = extractor

                        // Each run pulls the extractor's next frame and discards it, and the block
                        // always returns true.
                        postInterval(0, 0) {
                            extractor.consumeNextFrame { _, _, _, _ ->

                            }
                            true
                        }
                    }
                }
            }
        }

        thread.setDoOnStoppedBlock { exception ->
            val key = VideoFileRender::class.java.name
            val vr = threadLocal.get()[key] as? VideoFileRender
            // The entries are cleared before stopping, so a later lookup on this thread finds
            // nothing.
            threadLocal.get()[key] = null
            vr?.stop()
            // With audio on, the extractor started beside the render is stopped too, which ends its
            // thread and releases its decoder.
            val extractorKey = AudioExtractor::class.java.name
            val ae = threadLocal.get()[extractorKey] as? AudioExtractor
            threadLocal.get()[extractorKey] = null
            ae?.stop()
            // Clearing the field lets start() be called again.
            composeThread = null
            exception?.also {
                onMediaRecorderErrorOccurListener?.invoke(it)
            } ?: let {
                onMediaRecorderStoppedListener?.invoke(outputPath)
            }
        }

        thread.start()
        composeThread = thread
    }

    fun stop() {
        // Asks the thread to quit early, so the stopped block does the cleanup and listener calls;
        // with no run active this does nothing.
        composeThread?.safeQuit(-1, false)
    }
}
