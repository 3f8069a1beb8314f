package com.ss.android.medialib;

/**
 * The hardware encoder that StickerInvoker's native side drives: start, stop, and the encoded frames.
 */
public interface EncoderCaller {
    void initHardEncoder(int id, int frameWidth, int frameHeight);

    void uninitHardEncoder();

    void onEncodedData(byte[] buffer, int frameNum, boolean isKeyFrame);
}
