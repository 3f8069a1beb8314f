/*
 * Records filtered camera frames into a video encoder at a throttled frame rate and passes the
 * encoder to a GifWriter created on the output file. The constructor works out an even, optionally
 * 16-aligned output size that crops the source to the box's aspect ratio, then posts encoder
 * creation to a worker HandlerThread. The worker builds the VideoWriter and blocks on lock until
 * startRecord or stopRecord; only after a start does it give the encoder surface to the
 * FrameRenderer and start the GifWriter. onFrameAvailable drops frames that arrive too close
 * together and stamps the kept ones at fixed steps. stopRecord posts release and quit to the same
 * worker, so they run after creation.
 */
package com.lemon.faceu.openglfilter.movie;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.openglfilter.encoder2.FrameRenderer;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.utils.CameraOrientationUtils;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

public class GifRecorder implements IVideoRecorder {

    private int mWidth;
    private int mHeight;
    private HandlerThread mHandlerThread;
    private RecorderHandler handler;
    /**
     * Set by startRecord and read by the worker under lock; releaseRecorder uses it to tell a
     * started recording from one that never began.
     */
    boolean mStarted = false;
    private boolean mStopRequested = false;

    /**
     * Guards mStarted and mStopRequested for the wait in startEncoding; both setters notify on it.
     */
    private final Object lock = new Object();

    /**
     * Corners of a full-viewport quad in normalized device coordinates, two floats per vertex.
     */
    static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f,   // 0 左侧 下
            1.0f, -1.0f,   // 1 右侧 下
            -1.0f, 1.0f,   // 2 左侧 上
            1.0f, 1.0f    // 3 右侧 上
    };

    final FloatBuffer mGLCubeBuffer;
    final FloatBuffer mGLTextureBuffer;
    /**
     * Coordinates from getCoordinates(Rotation.NORMAL, false, true), used instead of
     * mGLTextureBuffer when a frame arrives with needFlip set.
     */
    final FloatBuffer mGLTextureFlipBuffer;

    FrameRenderer filter;

    GifWriter gifWriter;
    VideoWriter videoEncoder;

    File outputFile;

    /**
     * Input timestamp in ns of the last accepted frame; -1 after startRecord means none yet.
     */
    long lastFrameTimeNs;

    /**
     * Output timestamp of the last accepted frame, advanced by frameDurationNs per frame whatever
     * the input timing.
     */
    long presentationTimeNs;

    int frameRate;
    int frameCount;
    long frameDurationNs;
    /**
     * Inputs closer than this to the previous accepted frame are dropped; with frameRate 5 it is
     * (1000 / 5) * 1000000 ns, or 200 ms.
     */
    long minFrameIntervalNs;

    /**
     * Passes rotation and adjustment as the source width and height, with a 480 by 480 box, a 100
     * ms delay and 5 fps; accepted frames after the first two are then at least 200 ms apart but
     * stamped 100 ms apart.
     */
    public GifRecorder(File file, int rotation, int adjustment, Rotation rotate) throws IOException {
        this(file, rotation, adjustment, 480, 480, rotate, 100, 5);
    }

    /**
     * Keeps one side of the source and recomputes the other so that longLength / shortLength
     * equals boxWidth / boxHeight, shrinking whichever side is too large. Example: source 720 by
     * 1280 with no rotation in a 480 by 480 box gives ratio 1 below 1280 / 720, so longLength
     * becomes 480 * 720 / 480 = 720 and the output is 720 by 720.
     */
    public GifRecorder(File file, int sourceWidth, int sourceHeight, int boxHeight, int boxWidth, Rotation rotation, int delayInMs, int frameRate) throws IOException {
        outputFile = file;
        Logger2.d("GifRecoder", "outputFile: " + outputFile.getAbsolutePath());

        gifWriter = new GifWriter(outputFile);
        this.frameRate = frameRate;
        // frameRate must not be zero, and the integer division truncates: 3 fps gives 333 ms.
        minFrameIntervalNs = (1000 / frameRate) * 1000000L;
        // A delay of zero or less falls back to the capture interval, so output spacing matches
        // the input throttling.
        frameDurationNs = delayInMs > 0 ? delayInMs * 1000000L : minFrameIntervalNs;

        // 确定长短边
        int shortLength;
        int longLength;
        // Under a 90 or 270 degree rotation, the source width and height swap roles.
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            shortLength = sourceHeight;
            longLength = sourceWidth;
        } else {
            shortLength = sourceWidth;
            longLength = sourceHeight;
        }

        // 计算视频大小
        if (boxWidth * 1.0f / boxHeight > longLength * 1.0f / shortLength) {
            // A box wider than the source ratio shortens the short side.
            shortLength = (int) (boxHeight * longLength * 1.0f / boxWidth);
        } else {
            // Otherwise the long side is shortened.
            longLength = (int) (boxWidth * shortLength * 1.0f / boxHeight);
        }

        // 计算长度
        shortLength &= ~0x01; // even
        // Each mask clears bit 0 and rounds down to an even number, e.g. 721 becomes 720.
        longLength &= ~0x01; // even

        if (CameraOrientationUtils.alignTo16) {
            // Clearing the low four bits rounds down to a multiple of 16, e.g. 726 becomes 720.
            shortLength &= ~0x0F; // 16 对齐
            longLength &= ~0x0F; // 16 对齐
        }

        mWidth = shortLength;
        mHeight = longLength;

        // The create message is posted right away; the worker builds the encoder ahead of
        // recording and then blocks until a start or a stop.
        mHandlerThread = new HandlerThread("async_gif_recorder_init");
        mHandlerThread.start();
        handler = new RecorderHandler(mHandlerThread.getLooper());
        handler.start();

        filter = new FrameRenderer();
        filter.setOutputSize(mWidth, mHeight);

        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLCubeBuffer.put(CUBE_VERTICES).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDINATES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureCoordinates.TEXTURE_COORDINATES).position(0);

        float[] flipTexture = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, true);
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureFlipBuffer.put(flipTexture).position(0);
    }

    @Override
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void setFilter(BaseFilter filter) {
        this.filter.setFilter(filter);
    }

    @Override
    public void startRecord() {
        synchronized (lock) {
            mStarted = true;
            lock.notifyAll();
        }
        filter.setRecording(true);
        lastFrameTimeNs = -1; // 用于避免第一帧进锁后码率控制dropFrame
        presentationTimeNs = 0;
        frameCount = 0; // 用于避免第一帧进锁后码率控制dropFrame
    }

    @Override
    public synchronized void stopRecord() {
        filter.setRecording(false);
        synchronized (lock) {
            // Wakes a worker still waiting in startEncoding, so it can return and handle the
            // messages below.
            mStopRequested = true;
            lock.notifyAll();
        }
        // Drops a create message that has not run yet; release and quit then run in that order on
        // the worker, and quit ends the thread.
        handler.removeMessages(RecorderHandler.MSG_CREATE_ENCODER);
        handler.sendEmptyMessage(RecorderHandler.MSG_RELEASE_RECORDER);
        handler.sendEmptyMessage(RecorderHandler.MSG_QUIT_THREAD);
    }

    /**
     * Returns null for dropped frames and after release, otherwise the renderer's semaphore. With
     * the defaults and inputs at 0, 33, 66 and 250 ms: the first two pass because frameCount < 2,
     * 66 is dropped (33 ms after the last), 250 passes (217 ms), and the output stamps are 100,
     * 200 and 300 ms.
     */
    @Override
    public Semaphore onFrameAvailable(int textureId, long tsInNs, boolean needFlip) {

        // 避免第一帧进锁后码率控制dropFrame
        if (frameCount < 2 || lastFrameTimeNs == -1 || tsInNs - lastFrameTimeNs >= minFrameIntervalNs) {
            lastFrameTimeNs = tsInNs;
        } else {
            return null;
        }

        presentationTimeNs += frameDurationNs;
        frameCount++;

        // Reads the field once, so releaseRecorder setting it to null cannot strike between the
        // check and the call.
        FrameRenderer renderer = filter;
        if (renderer != null) {
            Semaphore tickSemaphore = renderer.renderFrame(textureId, presentationTimeNs, mGLCubeBuffer, needFlip ? mGLTextureFlipBuffer : mGLTextureBuffer);
            return tickSemaphore;
        }

        return null;
    }

    /**
     * Runs on the worker HandlerThread, so creation, release and quit run one at a time, in
     * posting order.
     */
    private class RecorderHandler extends Handler {

        static final int MSG_CREATE_ENCODER = 1;
        static final int MSG_RELEASE_RECORDER = 2;
        static final int MSG_QUIT_THREAD = 3;

        private RecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_ENCODER: {
                    createEncoder();
                    break;
                }
                case MSG_RELEASE_RECORDER: {
                    releaseRecorder();
                    break;
                }
                case MSG_QUIT_THREAD: {
                    if (mHandlerThread != null) {
                        mHandlerThread.getLooper().quit();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }

        public void start() {
            sendEmptyMessage(MSG_CREATE_ENCODER);
        }
    }

    /**
     * Builds a "video/avc" VideoWriter at the computed size with bit rate argument 5 * 1024 *
     * 1024, then waits for start; on failure it releases gifWriter and rethrows as a
     * RuntimeException on the worker thread.
     */
    private void createEncoder() {

        try {
            Logger2.i("GifRecoder", "record video, width: %d, height: %d", mWidth, mHeight);

            videoEncoder = new VideoWriter(mWidth, mHeight, "video/avc", 5 * 1024 * 1024);
            startEncoding();
        } catch (Exception e) {
            gifWriter.release();
            throw new RuntimeException("create mediacode failed, " + e);
        }
    }

    private void startEncoding() {

        synchronized (lock) {
            // Loops, so a spurious wakeup waits again; the wait ends only on a start or a stop.
            while (!mStarted && !mStopRequested) {
                try {
                    Logger2.i("GifRecoder", "onEncoderReady: wait call startRecord");
                    // Waits until startRecord or stopRecord is called.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Stop before start: nothing is connected, and releaseRecorder later frees the
            // writers.
            if (!mStarted) {
                return;
            }
        }

        // The encoder surface is published and given to the renderer before the GifWriter starts.
        RecoderEventPublisher.publishEncoderReady(videoEncoder.getInputSurface());
        if (filter != null) {
            filter.setEncoderSurface(videoEncoder.getInputSurface());
        }

        gifWriter.addWriter(videoEncoder);
        gifWriter.start();
    }

    private void releaseRecorder() {

        // Only frees the writers if recording never started.
        if (!mStarted) {
            releaseWriters();
            return;
        }

        synchronized (lock) {
            mStarted = false;
        }

        if (filter != null) {
            filter.setRecording(false);
            // With filter null, later onFrameAvailable calls return null.
            filter = null;
        }

        releaseWriters();

        RecoderEventPublisher.publishEncoderStop(RecoderEventPublisher.RecordType.GIF);

        Logger2.i("GifRecoder", "movieRecorder stop succeed!");
    }

    /**
     * Nulls each writer after releasing it, so a second call does nothing.
     */
    private void releaseWriters() {
        if (gifWriter != null) {
            gifWriter.release();
            gifWriter = null;
        }

        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
    }
}
