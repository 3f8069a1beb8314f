package com.lemon.faceu.common.ffmpeg;

import com.lemon.media.decoder.MediaNativeDecoder;
import com.lm.components.utils.DeviceUtils;

/**
 * Opens a media file through the native (ffmpeg) decoder and reads its metadata: the original
 * video size, the rotation and the duration. The two limits given to the constructor bound the
 * decoding buffers of subclasses that decode frames.
 */
public class FFmpegBaseDecoder {
    protected final String filePath;
    protected long decoderHandle;

    public FFmpegBaseDecoder(String filePath, int packetLimit, int bufferLimit) {
        this.filePath = filePath;
    }

    /**
     * Opens the file. A file the decoder cannot open throws FFmpegFrameLoadException.
     */
    public synchronized void init() {
        long handle = MediaNativeDecoder.createHandle(filePath, DeviceUtils.getCpuCoreCount() / 2);
        if (MediaNativeDecoder.getLogicError(handle) != 0) {
            throw new FFmpegFrameLoadException(handle, "cannot open " + filePath);
        }
        decoderHandle = handle;
    }

    public int getWidth() {
        return MediaNativeDecoder.getOriginalWidth(decoderHandle);
    }

    public int getHeight() {
        return MediaNativeDecoder.getOriginalHeight(decoderHandle);
    }

    public int getRotation() {
        return MediaNativeDecoder.getRotation(decoderHandle);
    }

    /**
     * In microseconds.
     */
    public long getDuration() {
        return MediaNativeDecoder.getDuration(decoderHandle);
    }
}
