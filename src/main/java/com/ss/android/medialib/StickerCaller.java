package com.ss.android.medialib;

/**
 * Receives StickerInvoker's render and hardware encoder results.
 */
public interface StickerCaller {
    void onImageRendered(int id, int frameWidth, int frameHeight);

    void onHardEncoderInitResult(int ret);

    void onHardEncoderVideoInit(int ret);
}
