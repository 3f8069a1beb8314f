/*
 * Decodes one track of a local file on its own SimpleHandlerThread. A subclass picks the track in
 * findTrack. On the worker, the first task opens the extractor, starts a decoder and publishes it.
 * A repeating task then feeds packets until readNextPacketFrom returns -1. Other threads pull
 * decoded frames with consumeNextFrame, which shares the object's lock with the quit cleanup, so
 * the decoder is not released while a frame is being consumed. On quit, the fields are cleared and
 * the callback gets the exception, if any, before the codec and extractor are released.
 */
package com.lemon.media.extractor

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import com.lemon.media.base.extension.consumeOutputBuffer
import com.lemon.media.base.extension.createDecoderByFormat
import com.lemon.media.base.extension.isConfigBuffer
import com.lemon.media.base.extension.isEndOfStream
import com.lemon.media.base.extension.readNextPacketFrom
import com.lemon.media.base.extension.resetBufferInfo
import com.lemon.media.base.extension.setDataSourceEx
import com.lemon.media.base.util.SimpleHandlerThread
import java.nio.ByteBuffer

/**
 * 解码器.
 *
 * @param inputPath 本地文件路径
 * @param outputSurface surface, 可以为null, 取决于子类的实现
 */
abstract class BaseExtractor(
    private val inputPath: String,
    private val outputSurface: Surface? = null,
    private val callback: (Exception?) -> Unit
) {

    /**
     * The decoder is written on the worker thread and read from callers' threads, so it is
     * volatile; it stays null until the first task finishes.
     */
    @Volatile
    private var decoder: MediaCodec? = null
    @Volatile
    private var thread: SimpleHandlerThread? = null

    abstract fun findTrack(extractor: MediaExtractor): IndexedValue<MediaFormat>

    fun isEndOfStream(): Boolean {
        val localDecoder = decoder
        return localDecoder != null && localDecoder.isEndOfStream()
    }

    fun start() {
        // Only one run at a time is allowed; doOnQuit clears thread, so start works again after a
        // run ends.
        if (thread != null) {
            throw IllegalThreadStateException("last thread is extracting!!")
        }
        thread = SimpleHandlerThread("video_extractor")
        thread?.start()
        // These locals are assigned inside the first posted task, and the later tasks and the quit
        // handler capture them.
        lateinit var localExtractor: MediaExtractor
        lateinit var localDecoder: MediaCodec
        thread?.post {
            localExtractor = MediaExtractor().apply { setDataSourceEx(inputPath) }
            val (trackIndex, format) = findTrack(localExtractor)
            localExtractor.selectTrack(trackIndex)
            localDecoder = createDecoderByFormat(format, outputSurface, 0)
            localDecoder.resetBufferInfo()
            localDecoder.start()
            decoder = localDecoder
        }
        thread?.postInterval(0L, 1L) {
            // The task keeps feeding packets and yields false once readNextPacketFrom returns -1.
            localDecoder.readNextPacketFrom(localExtractor) != -1
        }
        thread?.doOnQuit { e ->
            decoder = null
            thread = null
            callback.invoke(e)
            // If the first task failed before assigning the locals, reading them throws and is
            // swallowed here. The lock waits for a consumeNextFrame call still using the decoder.
            synchronized(this@BaseExtractor) {
                try {
                    localDecoder.flush()
                    localDecoder.stop()
                    localDecoder.release()
                    localExtractor.release()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    fun stop() {
        thread?.safeQuit(0L, true)
    }

    /**
     * 消费下一帧的数据.
     *
     * @param block 接收解码数据的回调, 可以为null
     * @return 1 表示已经有解码出来的帧, 否则为 0
     */
    @Synchronized
    fun consumeNextFrame(
        block: ((byteBuffer: ByteBuffer, offset: Int, size: Int, pts: Long) -> Unit)? =
            null
    ): Int {
        // The result stays 0 when the decoder is null, or when only a config buffer or no buffer
        // is available.
        var consume = 0
        decoder?.apply {
            consumeOutputBuffer { byteBuffer, bufferInfo ->
                if (bufferInfo.isConfigBuffer) {
                    // Codec config buffers are skipped and are not counted as a frame.
                    return@consumeOutputBuffer false
                }
                block?.invoke(byteBuffer, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs)
                consume = 1
                // The result is true only when a surface was given, and false for buffer output.
                return@consumeOutputBuffer outputSurface != null
            }
        }
        return consume
    }

}
