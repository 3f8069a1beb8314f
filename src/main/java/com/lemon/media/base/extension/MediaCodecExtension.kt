/*
 * Wraps the MediaCodec buffer cycle: dequeue an input buffer, fill and queue it, then dequeue an
 * output buffer, pass it to a callback and release it. Timeouts are kept in milliseconds and
 * multiplied by 1000 for MediaCodec's microsecond waits. consumeOutputBuffer,
 * dequeueOutputBuffer() and isEndOfStream() share outputBufferInfo, so isEndOfStream() reflects
 * only the last output dequeued through them.
 */
package com.lemon.media.base.extension

import android.media.MediaCodec
import android.media.MediaCodec.BufferInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import com.lemon.media.base.property.field
import java.nio.ByteBuffer

var MediaCodec.inputBufferTimeoutMs by field { 2L }
var MediaCodec.outputBufferTimeoutMs by field { 2L }

val MediaCodec.outputBufferInfo by field { BufferInfo() }
fun MediaCodec.resetBufferInfo() = outputBufferInfo.reset()

inline fun MediaCodec.feedInputBuffer(action: (ByteBuffer) -> BufferInfo) {
    val inIndex = dequeueInputBuffer(inputBufferTimeoutMs * 1000)
    // When no input buffer frees up within the timeout, action is not called and nothing is
    // queued.
    if (inIndex >= 0) {
        val buf = inputBuffers[inIndex]
        val bufferInfo = action(buf)
        queueInputBuffer(inIndex, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags)
    }
}

fun MediaCodec.consumeOutputBuffer(action: (ByteBuffer, BufferInfo) -> Boolean): Int {
    val outIndex = dequeueOutputBuffer(outputBufferInfo, outputBufferTimeoutMs * 1000)
    // Negative indices, such as try-again or format-change codes, return 0 without releasing
    // anything; 1 means a buffer was dequeued, even an empty one.
    if (outIndex >= 0) {
        var toRender = false
        if (outputBufferInfo.size > 0) {
            val buffer = outputBuffers[outIndex]
            toRender = action(buffer, outputBufferInfo)
        }
        // The buffer is always released; it is rendered to the surface only when action returned
        // true, and empty buffers are never passed to action.
        releaseOutputBuffer(outIndex, toRender)
        return 1
    }
    return 0
}

fun createDecoderByFormat(format: MediaFormat, surface: Surface? = null, flags: Int = 0): MediaCodec =
    MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME))
        .also { it.configure(format, surface, null, flags) }

fun createEncoderByFormat(format: MediaFormat, surface: Surface? = null, flags: Int = 0): MediaCodec =
    MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME))
        .also { it.configure(format, surface, null, flags) }

val MediaCodec.BufferInfo.isEndOfStream: Boolean
    get() = (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0

val MediaCodec.BufferInfo.isConfigBuffer: Boolean
    get() = (flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0

fun MediaCodec.isEndOfStream(): Boolean = outputBufferInfo.isEndOfStream

/**
 * 从MediaExtractor读取下一帧送入解码器
 */
fun MediaCodec.readNextPacketFrom(extractor: MediaExtractor): Int {
    // Returns 1 when a sample was queued, -1 when end of stream was queued, and 0 when no input
    // buffer was free or the sample was empty.
    var validFrame = 0
    val timeoutUs = inputBufferTimeoutMs * 1000
    val sampleTime = extractor.sampleTime
    // A negative sample time means the extractor has no more samples, so an end-of-stream buffer
    // is queued instead.
    if (sampleTime >= 0) {
        val inIndex = dequeueInputBuffer(timeoutUs)
        if (inIndex >= 0) {
            val buffer = inputBuffers[inIndex]
            buffer.rewind()
            val sampleSize = extractor.readSampleData(buffer, 0)
            if (sampleSize > 0) {
                queueInputBuffer(inIndex, 0, sampleSize, sampleTime, 0)
                validFrame = 1
            } else {
                queueInputBuffer(inIndex, 0, 0, sampleTime, 0)
            }
            extractor.advance()
        }
    } else {
        val inIndex = dequeueInputBuffer(timeoutUs)
        if (inIndex >= 0) {
            queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            validFrame = -1
        }
    }
    return validFrame
}

/**
 *从解码器取解码结果并渲染指定帧
 */
fun MediaCodec.renderNextFrame(bufferInfo: MediaCodec.BufferInfo): Int {
    // Returns 1 only for a non-empty output buffer, which is also the only case rendered.
    var validFrame = 0
    val timeoutUs = outputBufferTimeoutMs * 1000
    val outIndex = dequeueOutputBuffer(bufferInfo, timeoutUs)
    if (outIndex >= 0) {
        if (bufferInfo.size > 0) {
            validFrame = 1
        }
        releaseOutputBuffer(outIndex, bufferInfo.size > 0)
    }
    return validFrame
}


fun MediaCodec.BufferInfo.reset() = this.set(0, 0, 0, 0)

fun MediaCodec.putAudioBuffer(data: ByteArray, offset: Int, size: Int, timestamp: Long,bytePerMs: Int) {
    val inputBuffers = inputBuffers
    var finishSize = 0
    // Polls until every byte is queued, splitting data across as many input buffers as needed.
    while (finishSize < size) {
        val inIndex = dequeueInputBuffer(inputBufferTimeoutMs * 1000)
        if (inIndex >= 0) {
            val buf = inputBuffers[inIndex]
            val availableSize = Math.min(size - finishSize, buf.capacity())
            // Writes are rounded down to whole milliseconds unless less than one millisecond is left.
            // With bytePerMs 4 and 1026 bytes left, 1024 bytes are written.
            val writeSize = if (availableSize < bytePerMs) availableSize else (availableSize / bytePerMs) * bytePerMs
            buf.position(0)
            buf.put(data, offset + finishSize, writeSize)
            // The timestamp advances by whole milliseconds of written audio times 1000: with
            // bytePerMs 4 and finishSize 1024, it is timestamp + 256000.
            queueInputBuffer(inIndex, 0, writeSize, timestamp + finishSize / bytePerMs * 1000, 0)
            finishSize += writeSize
        }
    }
}

fun MediaCodec.dequeueOutputBuffer() = dequeueOutputBuffer(outputBufferInfo, outputBufferTimeoutMs * 1000)

fun MediaCodec.dequeueInputBuffer() = dequeueInputBuffer(inputBufferTimeoutMs * 1000)
