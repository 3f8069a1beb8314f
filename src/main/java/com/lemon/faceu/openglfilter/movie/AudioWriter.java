/*
 * Encodes PCM audio into AAC with MediaCodec and passes the encoded samples to a MediaMuxer track.
 * A producer thread feeds raw bytes through writeData, which splits them into encoder input
 * buffers and stamps each chunk with the caller's time plus the chunk's byte offset. The muxing
 * side first calls getMediaFormat to get the output format for adding a track, then calls
 * drainData repeatedly to move finished samples into the muxer. The atomic state shared by
 * writeData and release lets whichever of the two finishes last free the encoder, so release never
 * tears down the codec under a running writeData.
 */
package com.lemon.faceu.openglfilter.movie;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Level 18 is the first Android API level that provides MediaMuxer, which this class writes to.
 */
@TargetApi(18)
public class AudioWriter extends BaseAudioRecorder implements AudioSink {

    /**
     * Predicted end time, in microseconds, of the last sample written to the muxer; drainData
     * raises any earlier timestamp to this value so muxer timestamps never go backwards.
     */
    long lastPresentationTimeUs = 0;
    /**
     * Number of samples written to the muxer, logged on release.
     */
    int sampleCount = 0;

    MediaCodec encoder;

    /**
     * Cleared by release or destroy; writeData checks it before each chunk and stops feeding the
     * encoder once it is false.
     */
    private volatile boolean mIsRunning = true;
    // 1: idle, 2: encoding, 3: stopped
    private AtomicInteger state = new AtomicInteger(1);

    /**
     * Reused by every dequeueOutputBuffer call, so its fields describe only the most recently
     * dequeued buffer.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * PCM bytes per millisecond for 16-bit samples; drainData uses it to turn a sample size into a
     * duration.
     */
    int bytesPerMs;

    public AudioWriter(int audioSampleRateHz, int audioChannelCount) throws IOException {

        MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", audioSampleRateHz, audioChannelCount);
        // The bit rate in bits per second equals the 16-bit PCM byte rate, e.g. 44100 Hz stereo
        // gives 44100 * 2 * 2 = 176400.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioSampleRateHz * audioChannelCount * 2);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Caps each encoder input buffer, so writeData splits a large write into several chunks,
        // each no larger than the buffer's capacity.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024);

        Logger2.d("AudioWriter", "format: " + mediaFormat);

        // Dividing the rate by 1000 first truncates: 44100 Hz stereo gives 44 * 2 * 2 = 176, not
        // 176.4.
        bytesPerMs = audioSampleRateHz / 1000 * audioChannelCount * 2;
        encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");

        // The codec must be configured and started before any buffer is dequeued in the methods
        // below.
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    /**
     * Makes one output dequeue, waiting at most 50 ms, and returns the format only when that
     * result is INFO_OUTPUT_FORMAT_CHANGED; a timeout or any other result gives null, so the
     * caller has to retry until a format arrives.
     */
    @Override
    public MediaFormat getMediaFormat(MediaMuxer muxer) {

        MediaFormat format = null;

        int encodeBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 50000L);

        if (encodeBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

            if (DebugConfig.debugEnabled) {
                Logger2.d("AudioWriter", "no output available, spinning to await EOS");
            }
        } else if (encodeBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

            format = encoder.getOutputFormat();

            if (DebugConfig.debugEnabled) {
                Logger2.d("AudioWriter", "encoder output format changed: " + format);
            }
        } else if (encodeBufferIndex < 0) {

            if (DebugConfig.debugEnabled) {
                Logger2.d("AudioWriter", "unexcepted result from encode.dequueOutputBuffer");
            }
        }

        if (DebugConfig.debugEnabled) {
            Logger2.d("AudioWriter", "getMediaFormat: " + format);
        }

        return format;
    }

    @Override
    public void release() {

        // Clearing the flag first makes a concurrent writeData loop stop at its next chunk.
        mIsRunning = false;
        Logger2.i("AudioWriter", "total count: " + sampleCount);
        // In the idle state no write holds the encoder, so it is freed here; if a write is
        // running, the state becomes 3 and the finally block in writeData frees it instead.
        if (state.compareAndSet(1, 3)) {
            releaseEncoder();
        } else {
            // Covers a state change between the failed compareAndSet and this line: only a
            // previous value of 1 means no writer will free the encoder, so this thread does it.
            int preState = state.getAndSet(3);
            if (preState == 1) {
                releaseEncoder();
            }
        }
    }

    /**
     * Stops and releases the codec once; the null check makes later calls do nothing, and a codec
     * exception is logged, not thrown.
     */
    private void releaseEncoder() {

        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
        } catch (Exception e) {

            Logger2.e("AudioWriter", "exception on releaseEncoder, " + e);
        }
    }

    /**
     * Pulls every ready output buffer, waiting up to 1 ms per dequeue, and returns when the codec
     * reports no more output. An exception from dequeue, such as after the encoder was released,
     * ends the call without a report. A non-empty sample with trackIndex -1 throws.
     */
    @Override
    public void drainData(MediaMuxer muxer, int trackIndex, boolean allDrained) {

        // Refreshed on INFO_OUTPUT_BUFFERS_CHANGED because output indices refer into the array
        // that is current at dequeue time.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {

            if (DebugConfig.debugEnabled) {
                Logger2.d("AudioWriter", "audio drainData");
            }

            int encoderOutputBufferIndex = -1;
            try {
                encoderOutputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 1000);
            } catch (Exception e) {
                return;
            }
            if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }

            if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change is expected only once, through getMediaFormat; a second one
                // here throws.
                throw new RuntimeException("format changed twice");
            } else if (encoderOutputBufferIndex < 0) {
                Logger2.w("AudioWriter", "unexpected result from encoder.dequeueOutputBuffer: " + encoderOutputBufferIndex);
                // let's ignore it
            } else {
                ByteBuffer encodeOutBuffer = encoderOutputBuffers[encoderOutputBufferIndex];
                //把encodeOutBuffer写入muxer
                if (encodeOutBuffer != null) {
                    // Codec config data travels in the output format given to the muxer, so the
                    // size is zeroed to skip writing the buffer while it is still released below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Logger2.d("AudioWriter", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        if (-1 == trackIndex) {
                            throw new RuntimeException("muxer hasn't started");
                        }

                        // Limits the buffer to the valid payload, so writeSampleData reads exactly
                        // size bytes starting at offset.
                        encodeOutBuffer.position(bufferInfo.offset);
                        encodeOutBuffer.limit(bufferInfo.offset + bufferInfo.size);

                        //确保时间戳是递增的。
                        if (bufferInfo.presentationTimeUs < lastPresentationTimeUs) {
                            bufferInfo.presentationTimeUs = lastPresentationTimeUs;
                        }

                        sampleCount++;

                        if (DebugConfig.debugEnabled) {
                            Logger2.d("AudioWriter", "writeSampleData to muxer, timeUs: " + bufferInfo.presentationTimeUs);
                        }
                        muxer.writeSampleData(trackIndex, encodeOutBuffer, bufferInfo);

                        // Duration in whole milliseconds, rounded up: with bytesPerMs 176, a
                        // 300-byte sample gives 1 plus 1 for the remainder 124, so the next
                        // minimum timestamp is this one plus 2000 µs.
                        long r = bufferInfo.size / bytesPerMs + (bufferInfo.size % bytesPerMs > 0 ? 1 : 0);
                        lastPresentationTimeUs = bufferInfo.presentationTimeUs + r * 1000;
                    }

                    // Every dequeued buffer goes back to the codec, skipped config buffers
                    // included; otherwise the encoder runs out of output buffers.
                    encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                } else {
                    throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufferIndex + " was null");
                }
            }
        }
    }

    /**
     * Runs only if the state moves from idle to encoding, so a concurrent second call or a call
     * after release drops its data and returns. Inside this method, bytesPerMs is the caller's
     * parameter, which hides the field; it must be positive, because the chunk sizing divides by
     * it.
     */
    @Override
    public void writeData(byte[] data, int len, long timeUs, int bytesPerMs) {

        long startTimeMills = System.currentTimeMillis();

        if (!state.compareAndSet(1, 2)) {
            return;
        }

        if (DebugConfig.debugEnabled) {
            Logger2.d("AudioWriter", "writeData size: %d, presentationTimeUs: %d, bytePreMS: %d", len, timeUs, bytesPerMs);
        }

        int offset = 0;
        try {
        do {
            if (!mIsRunning) {
                Logger2.d("AudioWriter", "encoder stopped, out of while");
                break;
            }

            if (DebugConfig.debugEnabled) {
                Logger2.d("AudioWriter", "writeData");
            }

            Logger2.d("AudioWriter", "offset: " + offset + ", size: " + len);
            if (offset >= len) {
                if (DebugConfig.debugEnabled) {
                    Logger2.d("AudioWriter", "offset > size");
                }
                break;
            }

            if (encoder == null) {
                if (DebugConfig.debugEnabled) {
                    Logger2.d("AudioWriter", "Encoder is null, end looper");
                }
                break;
            }

            ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
            // Waits at most 10 ms; -1 means no input buffer was free in that time, and the loop
            // sleeps and retries.
            int encoderInBufferIndex = encoder.dequeueInputBuffer(10000);

            int newOffset;
            if (-1 != encoderInBufferIndex){

                // Chunk size is the remaining bytes capped at the buffer capacity, then rounded
                // down to whole milliseconds unless that leaves zero. With len 4096 and bytesPerMs
                // 176, the first chunk is 4048 bytes (23 ms) and the second is the 48 bytes left
                // over.
                newOffset = Math.min(len - offset, encoderInputBuffers[encoderInBufferIndex].capacity());
                int bytesPerFrameUnit = newOffset / bytesPerMs * bytesPerMs;
                if (bytesPerFrameUnit != 0) {
                    newOffset = bytesPerFrameUnit;
                }

                encoderInputBuffers[encoderInBufferIndex].position(0);
                encoderInputBuffers[encoderInBufferIndex].put(data, offset, newOffset);
                if (encoder != null) {
                    // A chunk's time is the call's timeUs plus its offset in whole milliseconds:
                    // the second chunk above, at offset 4048, gets timeUs + 23000 µs.
                    encoder.queueInputBuffer(encoderInBufferIndex, 0, newOffset, timeUs + offset / bytesPerMs * 1000, 0);
                }

                if (DebugConfig.debugEnabled) {
                    Logger2.d("AudioWriter", "write data, size: %d time: %d", newOffset, timeUs + offset / bytesPerMs * 1000);
                }

                offset += newOffset;

            } else {
                try {
                    Logger2.d("AudioWriter", "no input buffer cache available at this moment");
                    // An interrupt is only logged, and the loop keeps retrying until a buffer
                    // frees up or the writer is stopped.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    Logger2.e("AudioWriter", "wait more data, but interrupted");
                }
                continue;
            }

        } while (true);
        } finally {
        // If release ran during the write, the state is 3 and the compareAndSet fails; release
        // left the encoder running, so this thread frees it.
        if (!state.compareAndSet(2, 1)) {
            releaseEncoder();
        }
        }

        Logger2.d("AudioWriter", "one audio frame cost time: " + (System.currentTimeMillis() - startTimeMills));
    }

    /**
     * Only stops a running writeData loop; unlike release, it leaves the encoder and the state as
     * they are.
     */
    @Override
    public void destroy() {
        Logger2.i("AudioWriter", "destroy");
        mIsRunning = false;
    }

    /**
     * Returns this object itself, typed as the listener that audio sources register.
     */
    public AudioDataListener asAudioSink() {

        return this;
    }
}
