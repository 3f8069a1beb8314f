/*
 * Keeps released ByteBuffers as soft references so that acquire can reuse one of sufficient
 * capacity and the garbage collector can still reclaim idle buffers. One lock on the pool guards
 * all list access.
 */
package com.lemon.faceu.decorate.render;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ByteBufferPool {
    private int maxSize;
    List<SoftReference<ByteBuffer>> buffers;

    public ByteBufferPool(int max){
        maxSize = max;
        buffers = new ArrayList<>();
    }

    public ByteBuffer acquire(int acquireSize){
        ByteBuffer buffer = null;
        synchronized (this) {
            // Scans from the most recently released buffer, drops cleared references and takes the
            // first buffer with enough capacity, so the result can be larger than requested.
            for (int i = buffers.size() - 1; i >= 0; --i) {
                SoftReference<ByteBuffer> ref = buffers.get(i);
                ByteBuffer candidate = ref == null ? null : ref.get();
                if (candidate == null) {     // buffer被回收了
                    buffers.remove(i);
                    continue;
                }
                if (candidate.capacity() >= acquireSize) {
                    buffers.remove(i);
                    buffer = candidate;
                    break;
                }
            }
        }
        if (buffer == null) {
            // A new heap buffer is allocated only when no pooled buffer fits.
            buffer = ByteBuffer.allocate(acquireSize);
        }
        return buffer;
    }

    public void release(ByteBuffer frame){
        if (frame == null) {
            return;
        }
        synchronized (this) {
            // Once maxSize references are held, further released buffers are dropped.
            if (buffers.size() < maxSize) {
                buffers.add(new SoftReference<ByteBuffer>(frame));
            }
        }
    }

    public void clear(){
        synchronized (this) {
            buffers.clear();
        }
    }

    public int size() {
        synchronized (this) {
            return buffers.size();
        }
    }
}
