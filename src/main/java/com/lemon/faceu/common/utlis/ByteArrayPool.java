/*
 * Keeps a bounded set of byte arrays for reuse, held through soft references so the garbage
 * collector can still reclaim idle buffers. take and release share the list and lock on the pool,
 * so they can be called from several threads.
 */
package com.lemon.faceu.common.utlis;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayPool {
    List<SoftReference<byte[]>> buffers;
    private int maxSize;

    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
        buffers = new ArrayList<>();
    }

    /**
     * Scans from the newest entry back and drops cleared references on the way. It returns the
     * first buffer whose length is at least size, so the result can be longer than asked for. With
     * no match it allocates exactly size bytes.
     */
    public byte[] take(int size) {
        byte[] buf = null;
        synchronized (this) {
            for (int i = buffers.size() - 1; i >= 0; i--) {
                SoftReference buffer = buffers.get(i);
                if (buffer != null && buffer.get() != null) {
                    if (((byte[]) buffer.get()).length >= size) {

                        buffers.remove(i);
                        buf = (byte[]) buffer.get();
                        break;
                    }
                } else {
                    buffers.remove(i);
                }
            }
        }

        if (buf == null) {
            buf = new byte[size];
        }

        return buf;
    }


    /**
     * A null buffer is ignored. Once maxSize entries are held, further buffers are not kept.
     */
    public void release(byte[] buf) {
        if (buf == null) {
            return;
        }

        synchronized (this) {
            if (buffers.size() < maxSize) {
                SoftReference buffer = new SoftReference(buf);
                buffers.add(buffer);
            }
        }
    }

    public void clear() {
        synchronized (this) {
            buffers.clear();
        }
    }

}
