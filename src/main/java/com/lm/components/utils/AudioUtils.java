package com.lm.components.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PCM helpers for the recorder's audio callbacks.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    /**
     * 16-bit PCM bytes (little-endian, as AudioRecord delivers them) as samples; an odd trailing
     * byte is dropped.
     */
    public static short[] bytesToShorts(byte[] data) {
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }
}
