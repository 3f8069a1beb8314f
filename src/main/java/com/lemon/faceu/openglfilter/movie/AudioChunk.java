package com.lemon.faceu.openglfilter.movie;

import com.lemon.faceu.sdk.utils.ObjectPool;

/**
 * One block of recorded PCM, copied into an array taken from the pool; recycle hands the array
 * back once every listener has been given the block.
 */
class AudioChunk {
    final byte[] data;
    final int size;
    final long presentationTimeUs;

    AudioChunk(byte[] src, int size, long presentationTimeUs, ObjectPool<byte[]> pool) {
        byte[] buffer = pool.obtain();
        if (buffer == null || buffer.length < size) {
            buffer = new byte[size];
        }
        System.arraycopy(src, 0, buffer, 0, size);
        this.data = buffer;
        this.size = size;
        this.presentationTimeUs = presentationTimeUs;
    }

    void recycle(ObjectPool<byte[]> pool) {
        pool.cache(data);
    }
}
