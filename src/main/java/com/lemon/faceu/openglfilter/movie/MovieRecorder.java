/*
 * Declares a recorder contract with start, stop and a result listener, and nests VideoRecorder,
 * which records filtered GL frames with audio. VideoRecorder sizes its output from either the GL
 * view or the preview, caps it at 720 by 1280 and aligns it, then runs codec setup and teardown on
 * a worker HandlerThread driven by three message codes. startRecord and stopRecord, called from
 * another thread, coordinate with that worker through startLock and the mStarted and mStopped
 * flags. Audio reaches the AudioWriter from one of three feeds, picked in initEncoderTask and
 * detached the same way in stopRecorderTask.
 */
package com.lemon.faceu.openglfilter.movie;

import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lemon.faceu.openglfilter.encoder2.FrameRenderer;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.utils.CameraOrientationUtils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

public interface MovieRecorder {

    /**
     * Reports the outcome of a recording: the result path on success, or a failure.
     */
    public interface Listener {
        void onFinished(String resultPath);

        void onFailed();
    }

    public void setListener(Listener listener);

    public void start();

    public void stop();

    /**
     * Renders filtered frames into a video encoder and muxes them with audio into the output file.
     * Encoder setup runs on its own worker thread and blocks there until startRecord or stopRecord
     * is called.
     */
    class VideoRecorder implements SizedVideoRecorder {

        /**
         * Full-viewport quad corners in normalized device coordinates as x, y pairs: bottom-left,
         * bottom-right, top-left, top-right.
         */
        final static float[] CUBE_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

        final FloatBuffer mGLCubeBuffer;
        final FloatBuffer mGLTextureBuffer;
        final FloatBuffer mGLTextureFlipBuffer;

        /**
         * The writers are created on the worker by initEncoderTask and nulled by stopRecorderTask;
         * they are null before setup and after stop.
         */
        VideoWriter videoWriter;
        AudioWriter audioWriter;
        /**
         * Created in the constructor on outputFile; it receives the video writer and, unless
         * muted, the audio writer.
         */
        GifWriter gifWriter;
        /**
         * Set to null by stopRecorderTask; after that, onFrameAvailable returns null and a second
         * stop returns early.
         */
        FrameRenderer frameRenderer;

        File outputFile;

        /**
         * Stays null unless the constructor gets one; when set, it comes before encoderListener
         * and AudioManager2 as the audio feed.
         */
        AudioSourceBase audioSource;
        private final AudioEncoderListener encoderListener;
        /**
         * When true, the audio writer is still created and fed, but its track is not added to
         * gifWriter.
         */
        private boolean muted;
        private HandlerThread workerThread;
        private int bitrate;
        private int channelCount;
        private RecoderEventPublisher.RecordType recordType;

        private RecorderHandler handler;
        private int mWidth, mHeight;
        boolean mStarted = false;
        /**
         * Only ever set, never cleared; written under startLock together with mStarted.
         */
        private boolean mStopped = false;
        private final Object startLock = new Object();

        /**
         * Works out the output size, starts the worker with an init message and builds the GL
         * buffers. Strategy 0 uses the GL view size; otherwise the preview, with width and height
         * swapped for a 90 or 270 rotation, is cropped to the view's aspect ratio. Example:
         * preview 1280 by 720 rotated 90 gives 720 by 1280; a 1080 by 2160 view has ratio 2.0,
         * above 1.78, so the height stays 1280 and the width becomes 1280 * 1080 / 2160 = 640.
         */
        private VideoRecorder(File outputFile, int previewWidth, int previewHeight, int glWidth,
                int glHeight, Rotation rotation, int bitrate, AudioSourceBase audioSource,
                boolean muted, AudioEncoderListener listener, int channelCount, int
                recoderSizeStrategy, RecoderEventPublisher.RecordType type) throws IOException {
            this.outputFile = outputFile;
            encoderListener = listener;
            this.muted = muted;
            this.bitrate = bitrate;
            this.channelCount = channelCount;
            this.recordType = type;

            Logger2.d("MovieRecorder", "outputFile: " + this.outputFile.getAbsolutePath());
            gifWriter = new GifWriter(this.outputFile);

            int calOutputW = 0;
            int calOutputH = 0;

            if (recoderSizeStrategy == 0) {
                Logger2.i("MovieRecorder", "set record size strategy : use gl view size");
                calOutputW = glWidth;
                calOutputH = glHeight;
            } else {
                Logger2.i("MovieRecorder", "set record size strategy : depend on preview size");
                final int videoWidth = rotation == Rotation.ROTATION_90 || rotation == Rotation
                        .ROTATION_270 ? previewHeight : previewWidth;
                final int videoHeight = rotation == Rotation.ROTATION_90 || rotation == Rotation
                        .ROTATION_270 ? previewWidth : previewHeight;

                float tanLandscape = videoHeight * 1.0f / videoWidth;
                float tanPort = glHeight * 1.0f / glWidth;

                // A view taller than the video keeps the video height and narrows the width;
                // otherwise the width is kept and the height reduced.
                if (tanPort > tanLandscape) {
                    calOutputH = videoHeight;
                    calOutputW = (int) (videoHeight * glWidth * 1.0f / glHeight);
                } else {
                    calOutputW = videoWidth;
                    calOutputH = (int) (videoWidth * glHeight * 1.0f / glWidth);
                }
            }


            // 限制编码尺寸不超过 720x1280
            if (calOutputH > 1280) {
                // Scales both sides to keep the ratio: a 1080 by 1920 GL size becomes 720 by 1280,
                // because (int) (1080 * 1280 / 1920) = 720.
                int oldH = calOutputH;
                calOutputH = 1280;
                calOutputW = (int) (calOutputW * 1280 * 1.0f / oldH);
            }
            // Runs after the height cap, so a size can be reduced twice and end below both limits.
            if (calOutputW > 720) {
                int oldW = calOutputW;
                calOutputW = 720;
                calOutputH = (int) (calOutputH * 720 * 1.0f / oldW);
            }
            mWidth = calOutputW;
            mHeight = calOutputH;

            // width和height对齐到2的倍数,CameraOrientationUtils.alignTo16为true时对齐到16的倍数
            mWidth = mWidth & ~1;
            mHeight = mHeight & ~1;

            if (CameraOrientationUtils.alignTo16) {
                mWidth = mWidth & ~(16 - 1);
                mHeight = mHeight & ~(16 - 1);
            }

            Logger2.i("MovieRecorder", "record video, width: %d, height: %d", mWidth, mHeight);

            // The init message is posted at once; initEncoderTask then holds the worker until
            // startRecord or stopRecord, so later messages queue behind it.
            workerThread = new HandlerThread("async_recorder_init");
            workerThread.start();
            handler = new RecorderHandler(workerThread.getLooper());
            handler.start();

            frameRenderer = new FrameRenderer();
            frameRenderer.setOutputSize(mWidth, mHeight);

            // A null argument leaves the field null, which picks encoderListener or AudioManager2
            // as the audio feed.
            if (audioSource != null) {
                this.audioSource = audioSource;
            }

            // Direct buffers in native byte order, as GL calls that read client-side vertex arrays
            // need.
            mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4).order(ByteOrder
                    .nativeOrder()).asFloatBuffer();
            ((Buffer) mGLCubeBuffer.put(CUBE_VERTICES)).position(0);

            mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDINATES.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) mGLTextureBuffer.put(TextureCoordinates.TEXTURE_COORDINATES)).position(0);

            // Coordinates used instead of mGLTextureBuffer when a frame arrives with mirror set.
            float[] flipTex = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, true);

            mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTex.length * 4).order(ByteOrder
                    .nativeOrder()).asFloatBuffer();

            ((Buffer) mGLTextureFlipBuffer.put(flipTex)).position(0);
        }

        /**
         * Takes audio from listener or, when that is null, from AudioManager2, with two channels.
         */
        public VideoRecorder(File outputFile, int previewWidth, int previewHeight, int glWidth, int
                glHeight, Rotation rotation,
                             int bitrate, boolean muted, @Nullable AudioEncoderListener listener, int
                                     recoderSizeStrategy,
                             RecoderEventPublisher.RecordType type) throws IOException {

            this(outputFile, previewWidth, previewHeight, glWidth, glHeight, rotation, bitrate, null,
                    muted, listener, 2, recoderSizeStrategy, type);
        }

        /**
         * Takes audio from audioSource, which gets the audio writer as a listener once setup
         * finishes.
         */
        public VideoRecorder(File outputFile, int previewWidth, int previewHeight, int glWidth, int
                glHeight, Rotation rotation, int bitrate,
                             @NonNull AudioSourceBase audioSource, boolean muted, int channelCount,
                             int recoderSizeStrategy, RecoderEventPublisher.RecordType type) throws
                IOException {
            this(outputFile, previewWidth, previewHeight, glWidth, glHeight, rotation, bitrate,
                    audioSource, muted, null, channelCount, recoderSizeStrategy, type);
        }

        @Override
        public void setFilter(BaseFilter filter) {
            frameRenderer.setFilter(filter);
        }

        @Override
        public File getOutputFile() {
            return outputFile;
        }

        /**
         * Wakes the worker waiting in initEncoderTask, then turns on rendering and starts the
         * audio source, if there is one.
         */
        @Override
        public void startRecord() {
            synchronized (startLock) {
                mStarted = true;
                startLock.notifyAll();
            }
            frameRenderer.setRecording(true);
            if (audioSource != null) {
                audioSource.start();
            }
        }

        /**
         * Cancels a pending init message and queues stop and quit; the worker handles them after
         * any init task that is running returns.
         */
        @Override
        public synchronized void stopRecord() {
            frameRenderer.setRecording(false);
            // 1: init encoder, 2: stop encoder, 3: quit worker
            handler.removeMessages(1);
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(3);
            // Wakes initEncoderTask if it still waits for startRecord, so messages 2 and 3 can run.
            synchronized (startLock) {
                mStopped = true;
                startLock.notifyAll();
            }
        }

        /**
         * Blocks the caller until the worker thread ends, which happens once message 3 quits its
         * looper after stopRecorderTask; called before any stop, it waits until one arrives. An
         * interrupt is printed and the method returns early.
         */
        public void waitForWorker() {
            if (workerThread != null) {
                try {
                    workerThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Renders the texture with its timestamp unchanged; mirror selects the flipped
         * coordinates. After stop, frameRenderer is null and this returns null.
         */
        @Override
        public Semaphore onFrameAvailable(int texId, long timestamp, boolean mirror) {
            if (frameRenderer != null) {
                Logger2.d("MovieRecorder", "MovieRecorder#onFrameAvailable");

                return frameRenderer.renderFrame(texId, timestamp, mGLCubeBuffer, mirror ?
                        mGLTextureFlipBuffer : mGLTextureBuffer);
            }
            return null;
        }

        @Override
        public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        }

        @Override
        public Point getOutputSize() {
            return new Point(mWidth, mHeight);
        }

        @Override
        public void onRecordEnd() {
        }

        private class RecorderHandler extends Handler {

            private RecorderHandler(Looper looper) {
                super(looper);
            }

            /**
             * Any code other than 1, 2 or 3 goes to Handler's default handling.
             */
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        initEncoderTask();
                        break;
                    case 2:
                        stopRecorderTask();
                        break;
                    case 3:
                        if (workerThread != null) {
                            workerThread.getLooper().quit();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }

            public void start() {
                sendEmptyMessage(1);
            }

        }

        /**
         * Creates both writers, waits for start, then connects the encoder surface, the audio feed
         * and the gifWriter tracks.
         */
        private void initEncoderTask() {
            try {
                videoWriter = new VideoWriter(mWidth, mHeight,
                        MediaConfig.INSTANCE.getVideoConfig(), bitrate);
                // Always 44100 Hz; a channelCount above 1 selects stereo, anything else mono.
                audioWriter = new AudioWriter(44100, channelCount > 1 ? 2 : 1);

                // An interrupt here is only printed, and setup continues as if started. A stop
                // before startRecord ends setup here; stopRecorderTask then releases the writers.
                synchronized (startLock) {
                    if (!mStarted && !mStopped) {
                        try {
                            Logger2.i("MovieRecorder", "onEncoderReady: wait call startRecord");
                            startLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!mStarted && mStopped) {
                        return;
                    }
                }

                // Publishes the input surface and gives it to the renderer before gifWriter
                // starts, so rendered frames reach the encoder.
                RecoderEventPublisher.publishEncoderReady(videoWriter.getInputSurface());

                if (frameRenderer != null) {
                    frameRenderer.setEncoderSurface(videoWriter.getInputSurface());
                }
                Logger2.i("MovieRecorder", "initEncoderTask: " + (audioSource == null) + ", " + (encoderListener
                        == null));

                // Exactly one audio feed is attached: audioSource if given, else encoderListener,
                // else the shared AudioManager2.
                if (audioSource != null) {
                    audioSource.addListener(audioWriter.asAudioSink());
                    audioSource.requestStop2();
                } else if (encoderListener != null) {
                    encoderListener.onStart(audioWriter.asAudioSink());
                } else {
                    AudioManager2.getInstance().startRecord(audioWriter.asAudioSink());
                }

                // Writers are added before start; a muted recording writes video only.
                gifWriter.addWriter(videoWriter);
                if (!muted) {
                    gifWriter.addWriter(audioWriter);
                }
                gifWriter.start();
            } catch (Exception e) {
                // On any failure the muxer is released and its unfinished output file deleted, so
                // callers find no file. Fields set before the failure stay as they are.
                gifWriter.release();
                outputFile.delete();

                Logger2.e("MovieRecorder", "initEncoderTask exception occurred, " + e);
            }
        }

        private void stopRecorderTask() {
            Logger2.i("MovieRecorder", "stopRecorderTask enter");

            // The first stop releases everything, so a later one returns here. A stop before
            // startRecord still releases the writers and gifWriter.
            if (frameRenderer == null) {
                return;
            }

            synchronized (startLock) {
                mStarted = false;
            }

            Logger2.i("MovieRecorder", "stopEncoderTask: " + (audioSource == null) + ", " + (encoderListener
                    == null));
            // Detaches audio in the same order initEncoderTask attached it: audioSource is
            // released, otherwise the listener or AudioManager2 is told to stop feeding the audio
            // writer.
            if (audioSource != null) {
                audioSource.release();
                audioSource = null;
            } else {
                if (audioWriter != null) {
                    if (encoderListener != null) {
                        encoderListener.onStop(audioWriter.asAudioSink());
                    } else {
                        AudioManager2.getInstance().stopRecord(audioWriter.asAudioSink());
                    }
                }
            }

            // Rendering to the encoder stops before any writer is released.
            frameRenderer.setRecording(false);

            if (gifWriter != null) {
                gifWriter.release();
                gifWriter = null;
            }
            if (audioWriter != null) {
                audioWriter.release();
                audioWriter = null;
            }
            if (videoWriter != null) {
                videoWriter.release();
                videoWriter = null;
            }
            frameRenderer = null;

            // Published with the record type given at construction.
            RecoderEventPublisher.publishEncoderStop(recordType);

            Logger2.i("MovieRecorder", "movieRecorder stop succeed!");
        }
    }
}
