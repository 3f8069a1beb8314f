package com.lemon.media.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 * 编码器接口.
 */
interface IEncoder {

    fun start()

    fun stop()

    fun signEndOfInputStream()

    fun tryWaitForEndOfOutputStream(timeoutMs: Long)

    fun getPacket(block: (byteBuffer: ByteBuffer, pts: Long, bufferInfo: MediaCodec.BufferInfo) -> Unit)

    fun getFormat(): MediaFormat?
}
