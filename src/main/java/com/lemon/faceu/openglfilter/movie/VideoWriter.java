package com.lemon.faceu.openglfilter.movie;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the frames drawn onto its input surface with MediaCodec; GifWriter drains the encoded
 * track into the muxer like the audio track (AudioSink). At the final drain the input is ended.
 */
public class VideoWriter implements AudioSink {
    private static final String TAG = "VideoWriter";

    MediaCodec encoder;
    Surface inputSurface;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    long lastPresentationTimeUs = 0;

    public VideoWriter(int width, int height, String mimeType, int bitrate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, MediaConfig.INSTANCE.getFrameRate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        Logger2.d(TAG, "format: " + format);

        encoder = MediaCodec.createEncoderByType(mimeType);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public MediaFormat getMediaFormat(MediaMuxer muxer) {
        int index = encoder.dequeueOutputBuffer(bufferInfo, 50000L);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            return encoder.getOutputFormat();
        }
        if (DebugConfig.debugEnabled) {
            Logger2.d(TAG, "getMediaFormat: no format yet, " + index);
        }
        return null;
    }

    @Override
    public void drainData(MediaMuxer muxer, int trackIndex, boolean allDrained) {
        if (allDrained) {
            try {
                encoder.signalEndOfInputStream();
            } catch (Exception e) {
                Logger2.e(TAG, "signalEndOfInputStream failed, " + e);
            }
        }
        while (true) {
            int index;
            try {
                index = encoder.dequeueOutputBuffer(bufferInfo, allDrained ? 100000 : 1000);
            } catch (Exception e) {
                return;
            }
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                throw new RuntimeException("format changed twice");
            }
            if (index < 0) {
                continue;
            }
            ByteBuffer buffer = encoder.getOutputBuffer(index);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                bufferInfo.size = 0;
            }
            if (buffer != null && bufferInfo.size != 0) {
                if (-1 == trackIndex) {
                    throw new RuntimeException("muxer hasn't started");
                }
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                if (bufferInfo.presentationTimeUs < lastPresentationTimeUs) {
                    bufferInfo.presentationTimeUs = lastPresentationTimeUs;
                }
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                muxer.writeSampleData(trackIndex, buffer, bufferInfo);
            }
            encoder.releaseOutputBuffer(index, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }

    @Override
    public void release() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        } catch (Exception e) {
            Logger2.e(TAG, "exception on release, " + e);
        }
    }
}
