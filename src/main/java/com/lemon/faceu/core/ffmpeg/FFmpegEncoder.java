/*
 * Encodes video and audio into one output file through a native recorder running on a background
 * IO thread. pushVideoFrame scales each frame into a pooled buffer, and pushAudioData packs the
 * incoming bytes into fixed 4096-byte chunks. Each feeds its own JitterBuffer queue. The worker
 * thread drains both queues in turn and recycles every frame. Once stop() has been called and both
 * queues are empty, it releases the recorder and posts a completion event. The synchronized
 * methods guard the scaler context that stop() frees and the shared audio staging buffer.
 */
package com.lemon.faceu.core.ffmpeg;

import android.os.SystemClock;

import com.lemon.faceu.common.events.FFmpegEncodeCompletedEvent;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.media.recorder.MediaNativeRecorder;
import com.lemon.media.widget.MediaNativeConverter;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.thread.TaskType;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegEncoder {
    public FFmpegEncoder(final String outputFile, final int frameRate,
                         int srcVideoWidth, int srcVideoHeight, final int dstVideoWidth, final int dstVideoHeight, final int sampleRate, final int channelCount) {

        // One and a half bytes per destination pixel, so 480x640 gives 460800 bytes per pooled
        // video frame. The pool holds at most three seconds of frames at the given rate.
        int prefVideoBufferSize = dstVideoWidth * dstVideoHeight * 3 / 2;
        this.dstVideoWidth = dstVideoWidth;
        videoJitterBuffer = new JitterBuffer(prefVideoBufferSize, frameRate * 3, "Video");

        int prefAudioBufferSize = 4096;
        // Up to frameRate*10 audio chunks of 4096 bytes may be pooled, and audioTempBuffer holds a
        // partial chunk between pushAudioData calls.
        audioJitterBuffer = new JitterBuffer(prefAudioBufferSize, frameRate * 10, "Audio");
        audioTempBuffer = ByteBuffer.allocate(prefAudioBufferSize);

        swsContext = MediaNativeConverter.createSwsContext(srcVideoWidth, srcVideoHeight,
                1, dstVideoWidth, dstVideoHeight, 2);

        // A zero context is only logged. Afterwards pushVideoFrame drops every frame, while audio
        // is still queued and encoded.
        if (0 == swsContext) {
            Logger2.e(TAG, "create sws context error");
        }

        ThreadHelper.postTask(new Runnable() {
            @Override
            public void run() {
                Logger2.i(TAG, "encoder thread id %d", Thread.currentThread().getId());

                videoFrameCount = 0L;
                audioFrameCount = 0L;

                fpsCounter = new FpsCounter(frameRate);
                recorderHandle = MediaNativeRecorder.createRecorder(outputFile, frameRate, 5242880, dstVideoWidth, dstVideoHeight, sampleRate, channelCount, SvrDeviceInfo.recordConfig.ffmpegPreset);
                // Keep draining both queues until stopped and everything queued has been encoded
                while (!stopped.get() || !videoJitterBuffer.isEmpty() || !audioJitterBuffer.isEmpty()) {
                    MediaFrame frame = videoJitterBuffer.poll();
                    if (frame != null) {
                        fpsCounter.markStart();
                        MediaNativeRecorder.recordVideo(recorderHandle, frame.getBuffer(), 0, frame.getTimeStamp());
                        videoJitterBuffer.recycle(frame);
                        fpsCounter.markFrame();
                        Logger2.i(TAG, "video encode fps %f", fpsCounter.getFps());
                        videoFrameCount++;
                    }

                    frame = audioJitterBuffer.poll();
                    if (frame != null) {
                        long startTime = SystemClock.elapsedRealtime();
                        MediaNativeRecorder.recordAudio(recorderHandle, frame.getBuffer(), frame.getBuffer().capacity());
                        Logger2.i(TAG, "audio encode cost %d", SystemClock.elapsedRealtime() - startTime);
                        audioJitterBuffer.recycle(frame);
                        audioFrameCount++;
                    }
                }

                // Reached only once stopped is set and both queues are empty, so frames still
                // queued when stop() was called are encoded first.
                MediaNativeRecorder.releaseRecorder(recorderHandle);
                recorderHandle = 0L;

                FFmpegEncodeCompletedEvent event = new FFmpegEncodeCompletedEvent();
                event.startTime = videoFrameCount;
                event.endTime = audioFrameCount;
                event.outputPath = outputFile;
                EventBus.getInstance().post(event);
            }
        }, "FFmpegEncoderThread", TaskType.IO);
    }

    /**
     * Sets the flag for the worker and frees the scaler, then returns without waiting for the
     * queues to drain. Any later pushVideoFrame call is dropped because the context is then zero.
     */
    public synchronized void stop() {
        stopped.set(true);
        if (0 != swsContext) {
            MediaNativeConverter.releaseSwsContext(swsContext);
            swsContext = 0;
        }
    }

    public synchronized void pushVideoFrame(ByteBuffer frameBuffer, int width, int height, int pixelFormat, long timeStamp) {
        if (0 == swsContext) {
            Logger2.e(TAG, "sws context null");
            return;
        }

        // When the pool is exhausted, this may return a queued frame that has not been encoded
        // yet, and that frame's data is lost. Null means no frame at all could be found.
        MediaFrame videoFrame = videoJitterBuffer.obtain();
        if (videoFrame == null) {
            Logger2.e(TAG, "video buffer obtain null");
            return;
        }
        videoFrame.setTimeStamp(timeStamp);

        // The source is read as a single line size of four bytes per pixel. The destination gets
        // two line-size entries, both dstVideoWidth.
        int[] srcLinesize = new int[]{width * 4};
        int[] dstLinesize = new int[]{dstVideoWidth, dstVideoWidth};
        MediaNativeConverter.swsScale(swsContext, frameBuffer.array(), srcLinesize, videoFrame.getBuffer().array(), dstLinesize);

        videoJitterBuffer.push(videoFrame);
    }

    // Collects incoming audio into fixed-size chunks and queues each full chunk for encoding
    public synchronized void pushAudioData(byte[] audioBuffer, int bufferSize, long timeStamp, int byteOffset) {
        if (bufferSize < 0) {
            return;
        }

        // tailIndex counts the input bytes already consumed. Each pass either fills and flushes
        // the staging buffer, or stores the rest and stops. Example: staging holds 3000 bytes and
        // 2000 arrive. 1096 bytes fill it, a 4096-byte chunk is queued and the buffer rewinds,
        // leaving the last 904 bytes staged.
        int tailIndex = 0;
        while (true) {
            int remainingSize = bufferSize - tailIndex;
            if (remainingSize <= 0) {
                break;
            }

            int avaliableSize = audioTempBuffer.capacity() - audioTempBuffer.position();
            // When the input fits exactly, the else branch fills the buffer to capacity without
            // flushing it. The next call then puts zero bytes here and flushes the full chunk.
            if (avaliableSize < remainingSize) {
                audioTempBuffer.put(audioBuffer, tailIndex, avaliableSize);
                MediaFrame frame = audioJitterBuffer.obtain();
                // With no frame available the whole chunk is discarded, yet the staging buffer is
                // still rewound.
                if (frame != null) {
                    ByteBuffer buffer = frame.getBuffer();
                    buffer.position(0);
                    buffer.put(audioTempBuffer.array(), 0, audioTempBuffer.capacity());
                    audioJitterBuffer.push(frame);
                }

                audioTempBuffer.position(0);
                tailIndex += avaliableSize;
            } else {
                audioTempBuffer.put(audioBuffer, tailIndex, remainingSize);
                break;
            }
        }
    }

    private long swsContext;
    private int dstVideoWidth;
    private long recorderHandle;
    private long videoFrameCount;
    private long audioFrameCount;
    private ByteBuffer audioTempBuffer;
    private JitterBuffer videoJitterBuffer;
    private JitterBuffer audioJitterBuffer;
    private FpsCounter fpsCounter;
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private final static String TAG = "ffmpeg_encoder";
}
