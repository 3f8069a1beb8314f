/*
 * Reads GL textures back into memory on its own looper thread. startRecording2 starts the thread
 * and waits until its handler exists. It then posts setup of a shared EGL context, an off-screen
 * surface, pixel buffer objects and the filter. requestFrame posts each texture as a message. The
 * thread keeps two requests queued; each new one draws the oldest, dispatches an asynchronous read
 * of it and hands the previous read's pixels to the FrameListener. Per-texture semaphores tell
 * callers when their texture has been drawn. stopRecording posts teardown and quit, then joins the
 * thread.
 */
package com.lemon.faceu.openglfilter.encoder;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates;
import com.lemon.faceu.openglfilter.surface.EglCore;
import com.lemon.faceu.openglfilter.surface.OffscreenSurface;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.sdk.utils.MediaGL3;
import com.lm.camerabase.common.Rotation;
import com.lm.components.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * PixelBufferObject的MediaReaderEncoder
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PboEncoder extends Thread implements FrameEncoder {
    private static final String TAG = "PBOImageReader";

    /**
     * Guards started, ready and handler while the looper thread is created and torn down;
     * startRecording2 waits on it until run() notifies.
     */
    private final Object lock = new Object();

    private boolean started = false;

    /**
     * Set on the looper thread in run() and cleared when it exits; volatile so stopRecording and
     * flushPendingFrames see it without taking the lock.
     */
    private volatile EncoderHandler handler;

    private EglCore eglCore;
    private OffscreenSurface eglSurface;
    private boolean ready;

    FrameListener frameListener;

    /**
     * Reused between frames and grown to width*height*4 bytes, four bytes per pixel; for example,
     * 1280x720 needs 3,686,400.
     */
    ByteBuffer pixelBuffer = null;

    long[] pboIds = new long[5];
    int pboIndex = 0;
    /**
     * False until the first read has been dispatched, so the listener is never handed a buffer no
     * read has filled; reset on stop.
     */
    boolean primed = false;
    /**
     * Timestamp of the request whose read was last dispatched, so its pixels carry its own time.
     */
    long lastTimestamp;

    /**
     * Requests not yet drawn, oldest first; handleFrame keeps at most two here.
     */
    Queue<FrameRequest> pendingRequests = new LinkedList<FrameRequest>();

    /**
     * One semaphore per texture id, created with zero permits on first request and then reused;
     * each release lets one waiter through.
     */
    Map<Integer, Semaphore> semaphores = new ConcurrentHashMap<Integer, Semaphore>();

    int mWidth;
    int mHeight;

    BaseFilter filter;

    final FloatBuffer vertexBuffer;
    final FloatBuffer texCoordBuffer;
    final FloatBuffer flippedTexCoordBuffer;

    /**
     * A null filter is replaced by a plain BaseFilter. The three buffers are direct, in native
     * byte order at four bytes per float, and rewound to position 0 so draws read them from the
     * start.
     */
    public PboEncoder(BaseFilter filter) {

        if (filter != null) {
            this.filter = filter;
        } else {
            this.filter = new BaseFilter();
        }

        vertexBuffer = ByteBuffer.allocateDirect(DebugConfig.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(DebugConfig.CUBE).position(0);

        float[] texAry = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, false);
        texCoordBuffer = ByteBuffer.allocateDirect(texAry.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(texAry).position(0);

        texAry = TextureCoordinates.getCoordinates(Rotation.ROTATION_180, false, false);
        flippedTexCoordBuffer = ByteBuffer.allocateDirect(texAry.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTexCoordBuffer.put(texAry).position(0);
    }

    static class FrameRequest {
        int textureId;
        long timestamp;
        boolean flipped;
    }

    @Override
    public void startRecording2(EGLContext context, int width, int height) {
        Logger2.d(TAG, "Encoder: startRecording() context: " + context);

        synchronized (lock) {
            if (started) {
                Logger2.w(TAG, "Encoder thread already running");
                return;
            }

            started = true;
            // A separate Thread runs this object's run(); the loop below waits until run() has
            // created the handler, so the message posted afterwards always has a target.
            new Thread(this, TAG).start();

            // The while loop guards against spurious wakeups, and interrupts are swallowed so the
            // wait goes on.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        // EGL setup happens later on the looper thread, so this method returns before the context
        // exists.
        handler.sendMessage(handler.obtainMessage(
                EncoderHandler.MSG_START_RECORDING, width, height, context));
    }

    @Override
    public void stopRecording() {
        if (null == handler) {
            return;
        }
        // Stop is queued before quit, so teardown runs on the looper thread before the loop ends;
        // frames posted earlier are still handled first.
        handler.sendMessage(handler.obtainMessage(
                EncoderHandler.MSG_STOP_RECORDING));
        handler.sendMessage(handler.obtainMessage(
                EncoderHandler.MSG_QUIT));

        if (started) {
            StringUtils2.Timer timer = new StringUtils2.Timer();
            try {
                // Blocks until run() finishes, so EGL and pixel buffers are released and started
                // is false when this returns. Calling this on the looper thread, such as from the
                // listener, would wait on itself.
                handler.getLooper().getThread().join();
            } catch (Exception e) {
                Logger2.e(TAG, "thread interrupt failed");
            }
            Logger2.d(TAG, "stopRecording cost: " + timer.elapsed());
        }
    }

    @Override
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public Semaphore requestFrame(int textureId, long timestamp, boolean flipped) {

        EncoderHandler h;
        synchronized (lock) {
            if (!ready) {
                return null;
            }
            h = handler;
        }

        // A zero timestamp is rejected before any semaphore is created or message sent.
        if (timestamp == 0) {
            Logger2.w(TAG, "got SurfaceTexture with timestamp of zero");
            return null;
        }

        // Keyed by texture id, so requests for the same texture share one semaphore and each draw
        // releases one permit.
        Semaphore semaphore = semaphores.get(textureId);
        if (semaphore == null) {
            semaphore = new Semaphore(0);
            semaphores.put(textureId, semaphore);
        }

        FrameRequest request = new FrameRequest();
        request.textureId = textureId;
        request.timestamp = timestamp;
        request.flipped = flipped;
        // Returns null when the looper has quit and the message was not queued.
        if (!h.sendMessage(h.obtainMessage(
                EncoderHandler.MSG_FRAME_AVAILABLE, request))) {
            return null;
        }

        // The caller may acquire it to wait until this texture is drawn, which happens only after
        // two later requests, or until a flush or stop releases it.
        return semaphore;
    }

    @Override
    public void flushPendingFrames() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_RELEASE_WAITERS));
        }
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is created, so the handler binds to this
        // thread.
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();

        Logger2.d(TAG, "Encoder thread exiting");
        // Resetting these lets startRecording2 start a fresh thread later.
        synchronized (lock) {
            started = false;
            ready = false;
            handler = null;
        }
    }

    /**
     * Drops queued requests without drawing them and gives every texture's semaphore one permit,
     * so no caller stays blocked on them.
     */
    private void releaseWaiters() {
        pendingRequests.clear();

        for (Semaphore s : semaphores.values()) {
            if (s != null) {
                s.release();
            }
        }
    }

    private static class EncoderHandler extends Handler {
        public static final int MSG_START_RECORDING = 0;
        public static final int MSG_STOP_RECORDING = 1;
        public static final int MSG_FRAME_AVAILABLE = 3;
        public static final int MSG_RELEASE_WAITERS = 4;
        public static final int MSG_UPDATE_SHARED_CONTEXT = 6;
        public static final int MSG_QUIT = 8;

        /**
         * Weak, so a queued message does not keep the encoder alive; messages arriving after it is
         * collected are logged and ignored.
         */
        private WeakReference<PboEncoder> encoderRef;

        public EncoderHandler(PboEncoder encoder) {
            encoderRef = new WeakReference<PboEncoder>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            PboEncoder encoder = encoderRef.get();
            if (encoder == null) {
                Logger2.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EGLContext) obj, inputMessage.arg1, inputMessage.arg2);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    encoder.handleFrame((FrameRequest) obj);
                    break;
                case MSG_RELEASE_WAITERS:
                    encoder.releaseWaiters();
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleUpdatedSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_QUIT:
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * setupEgl makes the new surface current first; pixel buffer creation and filter init rely on
     * that context being current on this thread.
     */
    private void handleStartRecording(EGLContext context, int width, int height) {
        Logger2.d(TAG, "handleStartRecording " + context + " threadId: " + Thread.currentThread().getId());
        setupEgl(context, width, height);

        mWidth = width;
        mHeight = height;

        MediaGL3.initPixelBuffers(pboIds, mWidth, mHeight);

        if (filter == null) {
            filter = new BaseFilter();
        }

        filter.init();
        filter.onOutputSizeChanged(width, height);
    }

    /**
     * Reads run one frame behind draws. With requests A, B, C and D, C pops A, draws it and
     * dispatches its read, but sends nothing because primed is false. D pops B, copies A's
     * finished read, draws B, dispatches its read, then delivers A's pixels with A's timestamp.
     */
    private void handleFrame(FrameRequest request) {

        if (pixelBuffer == null || pixelBuffer.capacity() < mWidth * mHeight * 4) {
            pixelBuffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        }

        if (pendingRequests.size() >= 2) {

            FrameRequest pop = pendingRequests.poll();

            // Fills pixelBuffer from the read dispatched on the previous call, before this draw
            // starts another read into the same buffer object.
            MediaGL3.copyPixels(pboIds[pboIndex], mWidth, mHeight, pixelBuffer);

            // A request not marked flipped is drawn with the 180-degree coordinates, and a flipped
            // one with the unrotated ones.
            if (!pop.flipped) {
                filter.onDraw(pop.textureId, vertexBuffer, flippedTexCoordBuffer);
            } else {
                filter.onDraw(pop.textureId, vertexBuffer, texCoordBuffer);
            }

            eglSurface.swapBuffers();

            MediaGL3.dispatchReadPixelCmd(pboIds[pboIndex], mWidth, mHeight);

            // pixelBuffer holds the previous pop's frame, so it is sent with lastTimestamp rather
            // than pop's; read width and stride are both the width.
            if (frameListener != null && primed) {
                frameListener.onFrameAvailable2(lastTimestamp, pixelBuffer, mWidth, mWidth, mHeight, Rotation.NORMAL);
            }
            lastTimestamp = pop.timestamp;

            primed = true;

            // Always present, because requestFrame created it before posting; the release tells
            // the waiter this texture has been drawn.
            semaphores.get(pop.textureId).release();
        }

        pendingRequests.add(request);
    }

    /**
     * Unblocks every waiter, then drops undrawn requests; the read dispatched last is not
     * delivered. Resetting primed keeps a restart from sending stale pixels.
     */
    private void handleStopRecording() {
        Logger2.d(TAG, "handleStopRecording");

        for (Semaphore s : semaphores.values()) {
            if (s != null) {
                s.release();
            }
        }

        pendingRequests.clear();
        primed = false;

        MediaGL3.releasePixelBuffers(pboIds);
        releaseEgl();
    }

    /**
     * Rebuilds the EGL context to share with newSharedContext while keeping the same off-screen
     * size; the surface is recreated on the new core and made current.
     */
    private void handleUpdatedSharedContext(EGLContext newSharedContext) {
        Logger2.d(TAG, "handleUpdatedSharedContext " + newSharedContext);

        eglSurface.releaseEglSurface();
        eglCore.release();

        eglCore = new EglCore(newSharedContext, EglCore.FLAG_TRY_GLES3);
        eglSurface.updateEglCore(eglCore);
        eglSurface.makeCurrent();
    }

    private void setupEgl(EGLContext context, int width, int height) {
        eglCore = new EglCore(context, EglCore.FLAG_TRY_GLES3);
        eglSurface = new OffscreenSurface(eglCore, width, height);
        eglSurface.makeCurrent();
    }

    private void releaseEgl() {
        // The surface is released before the core it was made from, and both are nulled so a
        // second call does nothing.
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
