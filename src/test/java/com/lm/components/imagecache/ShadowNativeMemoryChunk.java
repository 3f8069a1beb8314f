/*
 * Stands in for Fresco's native memory chunk (the JNI methods of libimagepipeline), which the host
 * has no library for: each chunk is a Java byte array, addressed the way the native code is.
 */
package com.lm.components.imagecache;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
    private static long next = 0x1000;

    private static synchronized Map.Entry<Long, byte[]> at(long address) {
        return CHUNKS.floorEntry(address);
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 16;
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long dest, long src, int count) {
        byte[] bytes = new byte[count];
        nativeCopyToByteArray(src, bytes, 0, count);
        nativeCopyFromByteArray(dest, bytes, 0, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = at(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
