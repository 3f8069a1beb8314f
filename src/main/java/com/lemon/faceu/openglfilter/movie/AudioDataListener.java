package com.lemon.faceu.openglfilter.movie;

/**
 * Receives recorded or decoded PCM audio: size bytes of data, stamped in microseconds;
 * bytesPerMs tells how many bytes make one millisecond (0 when unknown).
 */
public interface AudioDataListener {
    void writeData(byte[] data, int size, long presentationTimeUs, int bytesPerMs);
}
