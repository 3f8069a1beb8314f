package com.ss.android.medialib;

/**
 * Receives the media engines' results: StickerInvoker's render and hardware encoder results, and
 * MediaEngine's photo, record-mode and permission reports (the video screen's).
 */
public interface StickerCaller {
    default void onImageRendered(int id, int frameWidth, int frameHeight) {
    }

    default void onHardEncoderInitResult(int ret) {
    }

    default void onHardEncoderVideoInit(int ret) {
    }

    /** The engine could not open the microphone or camera. */
    void lackPermission();

    /** A photo was written to the preview's photo path; result 0 is success. */
    void onPhotoTaken(int result, int width, int height);

    /** 1 when the recording is encoded on the CPU, 0 with the hardware encoder. */
    void onEncodeMode(int isCpuEncode);

    /** 1 when the engine records a video. */
    void onRecordMode(int isVideo);
}
