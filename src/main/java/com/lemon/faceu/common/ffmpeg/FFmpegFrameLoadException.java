/*
 * Frame-load failure that carries a logic error code and an ffmpeg error code, passed in directly
 * or read from the native decoder at the given address. The frame type goes to the base exception.
 */
package com.lemon.faceu.common.ffmpeg;

import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.media.decoder.MediaNativeDecoder;

public class FFmpegFrameLoadException extends FrameLoadException {
    private int logicError;
    private int ffmpegError;
    public FFmpegFrameLoadException(int logicError, int ffmpegCode, String frameType){
        super(frameType);
        this.logicError = logicError;
        this.ffmpegError = ffmpegCode;
    }
    public FFmpegFrameLoadException(long nativeDecoderAddr, String frameType){
        super(frameType);
        this.logicError = MediaNativeDecoder.getLogicError(nativeDecoderAddr);
        this.ffmpegError = MediaNativeDecoder.getFFmpegError(nativeDecoderAddr);
    }
}
