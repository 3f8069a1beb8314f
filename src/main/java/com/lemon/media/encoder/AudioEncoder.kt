/*
 * Wraps an AAC MediaCodec encoder for one channel at 44100 Hz. Callers feed PCM through encode and
 * receive encoded packets through getPacket. getFormat caches the codec's output format, and its
 * own comment asks for it to be called before getPacket. endOfOutputStreamSemaphore starts empty,
 * and getPacket adds a permit when it sees the end-of-stream flag, so tryWaitForEndOfOutputStream
 * can wait for the drain to finish. stop flushes, stops and releases the codec, and ignores any
 * exception at each stage.
 */
package com.lemon.media.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.support.annotation.RequiresApi
import com.lemon.media.base.extension.consumeOutputBuffer
import com.lemon.media.base.extension.createEncoderByFormat
import com.lemon.media.base.extension.dequeueOutputBuffer
import com.lemon.media.base.extension.outputBufferInfo
import com.lemon.media.base.extension.isEndOfStream
import com.lemon.media.base.extension.putAudioBuffer
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * 音频编码器.
 *
 */
@RequiresApi
class AudioEncoder : IEncoder {

    private val mimeType = MediaFormat.MIMETYPE_AUDIO_AAC
    private val sampleRate = 44100
    /**
     * Integer division truncates 44100 / 1000 to 44, and the factor of two bytes per sample gives
     * 88 bytes per millisecond for the single channel.
     */
    private val bytePerMs = sampleRate / 1000 * 2
    /**
     * It holds zero permits, so tryAcquire blocks until getPacket releases one at end of stream or
     * the timeout ends.
     */
    private val endOfOutputStreamSemaphore = Semaphore(0)

    private val configMediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, 1).apply {
        // The bit rate is 44100 * 2 = 88200 bits per second.
        setInteger(MediaFormat.KEY_BIT_RATE, sampleRate * 2)
        // Each input buffer is limited to 32 * 1024 = 32768 bytes.
        setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024)
        setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
    }
    private val mediaCodec =
        createEncoderByFormat(configMediaFormat, null)

    override fun start() {
        mediaCodec.start()
    }

    override fun stop() {
        try {
            mediaCodec.flush()
            mediaCodec.stop()
        } catch (ignore: Exception) {
        }
        try {
            mediaCodec.release()
        } catch (ignore: Exception) {
        }
    }

    override fun signEndOfInputStream() {
        mediaCodec.signalEndOfInputStream()
    }

    override fun tryWaitForEndOfOutputStream(timeoutMs: Long) {
        // The wait is skipped once the latest buffer info already carries end of stream. A permit
        // released earlier is taken at once, and a timeout returns silently because the tryAcquire
        // result is ignored.
        if (!mediaCodec.outputBufferInfo.isEndOfStream) {
            endOfOutputStreamSemaphore.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * 输入pcm数据到编码器.
     *
     * @param data pcm数据
     * @param offset pcm数据偏移量
     * @param size pcm数据的大小
     * @param timestamp 当前的时间戳
     */
    fun encode(data: ByteArray, offset: Int, size: Int, timestamp: Long) {
        mediaCodec.putAudioBuffer(data, offset, size, timestamp, bytePerMs)
    }

    override fun getPacket(block: (byteBuffer: ByteBuffer, pts: Long, bufferInfo: MediaCodec.BufferInfo) -> Unit) {
        mediaCodec.consumeOutputBuffer { buffer, bufferInfo ->
            // 跳过 codec config 数据
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                block(buffer, bufferInfo.presentationTimeUs, bufferInfo)
            }
            if (bufferInfo.isEndOfStream) {
                // This permit unblocks a thread waiting in tryWaitForEndOfOutputStream.
                endOfOutputStreamSemaphore.release()
            }
            false
        }
    }

    private var outputMediaFormat: MediaFormat? = null

    /**
     * 获取输出格式.
     * 必须在[getPacket] 前调用, 否则获取不到
     */
    override fun getFormat(): MediaFormat? {
        // After the first success, the cached format is returned without touching the codec again.
        if (outputMediaFormat != null) {
            return outputMediaFormat
        }
        val outputBufferIndex = mediaCodec.dequeueOutputBuffer()
        // Only INFO_OUTPUT_FORMAT_CHANGED stores a format, so any other dequeue result returns
        // null and the caller has to ask again.
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputMediaFormat = mediaCodec.outputFormat
        }
        return outputMediaFormat
    }
}
