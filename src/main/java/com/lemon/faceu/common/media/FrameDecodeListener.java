/*
 * Callbacks a decoder thread uses to report each decoded frame, the end of its stream, output
 * format changes and failures.
 */
package com.lemon.faceu.common.media;

import android.media.MediaFormat;

import com.lemon.media.data.FrameInfo;

public interface FrameDecodeListener {
    /**
     * 解码出一帧
     */
    void onFrameDecoded(FrameInfo frame);
    /**
     * 到达了流的结尾
     */
    void onDecodeFinished();
    /**
     * 格式改变了，
     */
    void onFormatChanged(MediaFormat outputFormat);

    void onError(Exception e);
}
