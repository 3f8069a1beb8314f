/*
 * Wraps an H.264 MediaCodec encoder whose frames arrive through the input Surface it exposes
 * instead of byte buffers. The bit rate comes from the frame size, 30 frames per second and 0.25
 * bits per pixel. The call order and the end-of-stream handling match the audio encoder: start,
 * draw into surface, poll getFormat, drain with getPacket, then signEndOfInputStream.
 * endOfOutputStreamSemaphore lets tryWaitForEndOfOutputStream block until getPacket has seen the
 * end-of-stream flag. stop ignores exceptions while it flushes, stops and releases the codec.
 */
package com.lemon.media.encoder

import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import android.view.Surface
import com.lemon.media.base.extension.consumeOutputBuffer
import com.lemon.media.base.extension.createEncoderByFormat
import com.lemon.media.base.extension.dequeueOutputBuffer
import com.lemon.media.base.extension.outputBufferInfo
import com.lemon.media.base.extension.isEndOfStream
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * 视频编码器.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class VideoEncoder(
        private val width: Int,
        private val height: Int
) : IEncoder {

    private val mimeType = MediaFormat.MIMETYPE_VIDEO_AVC
    private val frameRate = 30
    private val bpp = 0.25f
    /**
     * For example, 1280 x 720 gives 1280 * 720 * 30 * 0.25 = 6912000 bits per second, truncated to
     * Int.
     */
    private val bitrate = (width * height * frameRate * bpp).toInt()
    private val endOfOutputStreamSemaphore = Semaphore(0)

    private val configMediaFormat = MediaFormat.createVideoFormat(mimeType, width, height).apply {
        // The surface color format matches frames supplied through createInputSurface rather than
        // through filled buffers.
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        // A key frame is requested every 1 second.
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
    }
    private val mediaCodec = createEncoderByFormat(configMediaFormat, null)
    /**
     * 获取输入surface.
     */
    val surface: Surface = mediaCodec.createInputSurface()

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
        // Surface input has no input buffer to flag, so end of input is signalled on the codec.
        mediaCodec.signalEndOfInputStream()
    }

    override fun getPacket(block: (byteBuffer: ByteBuffer, pts: Long, bufferInfo: MediaCodec.BufferInfo) -> Unit) {
        mediaCodec.consumeOutputBuffer { byteBuffer, bufferInfo ->
            // 跳过 codec config 数据
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                block(byteBuffer, bufferInfo.presentationTimeUs, bufferInfo)
            }
            if (bufferInfo.isEndOfStream) {
                endOfOutputStreamSemaphore.release()
            }
            false
        }
    }

    private var outputMediaFormat: MediaFormat? = null

    override fun tryWaitForEndOfOutputStream(timeoutMs: Long) {
        // The wait happens only if end of stream has not yet been seen, and a timeout returns
        // without any signal.
        if (!mediaCodec.outputBufferInfo.isEndOfStream) {
            endOfOutputStreamSemaphore.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * 获取输出格式.
     * 必须在[getPacket] 前调用, 否则获取不到
     */
    override fun getFormat(): MediaFormat? {
        if (outputMediaFormat != null) {
            return outputMediaFormat
        }
        val outputBufferIndex = mediaCodec.dequeueOutputBuffer()
        // Any other dequeue result leaves the cache empty and returns null.
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputMediaFormat = mediaCodec.outputFormat
        }
        return outputMediaFormat
    }
}
