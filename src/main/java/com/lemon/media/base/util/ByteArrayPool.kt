/*
 * Reuses byte arrays across callers. get may return a larger array than requested, so callers must
 * track their own length.
 */
package com.lemon.media.base.util

import java.util.LinkedList

//字节管理类
class ByteArrayPool {
    private val bufferCache = LinkedList<ByteArray>()

    operator fun get(size: Int): ByteArray {
        synchronized(this) {
            // First fit: with cached sizes [1024, 4096], get(2000) removes and returns the 4096
            // array. If nothing fits, a new array is allocated.
            return bufferCache.withIndex()
                .indexOfFirst { (_, v) -> v.size >= size }
                .takeIf { it >= 0 }
                ?.let { index ->
                    bufferCache.removeAt(index)
                } ?: ByteArray(size)
        }
    }

    fun recycle(buffer: ByteArray) {
        synchronized(this) {
            // push adds at the head, so the most recently recycled buffers are checked first.
            bufferCache.push(buffer)
        }
    }
}
