/*
 * Draws incoming textures onto an encoder input Surface on its own looper thread. start() spawns
 * the thread and blocks until run() has created the handler, and configure must follow to build
 * the EglCore, WindowSurface and FilterHolder. frameAvailable posts a pooled FrameJob and returns
 * a per-texture semaphore that drainOneFrame releases once that job is drawn and swapped.
 * handleFrame keeps two jobs queued, so each new frame causes the oldest to be drawn.
 * stopRecording posts stop, which draws what is left, releases every semaphore and frees the EGL
 * objects, then quit, and joins the thread.
 */
package com.lemon.faceu.openglfilter.encoder2;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.lemon.faceu.openglfilter.resource.GlResourceManager;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.surface.EglCore;
import com.lemon.faceu.openglfilter.surface.FilterHolder;
import com.lemon.faceu.openglfilter.surface.WindowSurface;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.sdk.utils.ObjectPool;
import com.lm.components.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TextureMovieEncoder implements Runnable {
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private FilterHolder renderer;
    /**
     * Starts as a plain BaseFilter; every FilterHolder is built from it, and handleFilterChange
     * replaces it.
     */
    private BaseFilter filterConfig = null;
    /**
     * Set and cleared only under lock by run(); public calls check it before using handler.
     */
    private boolean ready;
    private boolean running = false; // 标识是否调用了start
    private final Object lock = new Object();
    private volatile EncoderHandler handler;
    /**
     * Used only inside handler messages on the encoder thread after construction.
     */
    Queue<FrameJob> pendingFrames;

    // 标识encoder是否准备就绪
    private volatile boolean encoderReady = false;

    // 对象池，处理过上一次的frame要归还，供复用
    ObjectPool<FrameJob> framePool = new ObjectPool<FrameJob>(10) {
        @Override
        public FrameJob newInstance() {
            return createJob();
        }

        public FrameJob createJob() {
            return new FrameJob();
        }
    };

    /**
     * One semaphore per texture id, created with zero permits; each drawn frame releases one
     * permit.
     */
    Map<Integer, Semaphore> semaphores = new ConcurrentHashMap<>();

    public TextureMovieEncoder() {
        filterConfig = new BaseFilter();
        pendingFrames = new LinkedList<>();
    }

    public void start() {
        Logger2.d("TextureMovieEncoder", "Encoder: startRecording()");
        synchronized (lock) {
            if (running) {
                Logger2.w("TextureMovieEncoder", "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "TextureMovieEncoder").start();
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    /**
     * Uses handler directly, so start() must have returned first; the EGL setup itself runs on the
     * encoder thread.
     */
    public void configure(final StartConfig config) {
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_START_RECORDING, config));
    }

    public void stopRecording() {
        Handler h;
        Thread t = null;
        // Read under lock because run() sets handler to null when the loop ends.
        synchronized (lock) {
            h = handler;
            if (h != null && h.getLooper() != null) {
                t = h.getLooper().getThread();
            }
        }
        if (h == null) {
            return;
        }
        Logger2.d("TextureMovieEncoder", "stopRecording#send MSG_STOP_RECORDING");
        h.sendMessage(h.obtainMessage(EncoderHandler.MSG_STOP_RECORDING));
        h.sendMessage(h.obtainMessage(EncoderHandler.MSG_QUIT));

        // Skips the join if the thread has already finished.
        if (running) {
            StringUtils2.Stopwatch stopwatch = new StringUtils2.Stopwatch();
            if (t != null) {
                try {
                    t.join();
                } catch (InterruptedException ie) {
                    Logger2.e("TextureMovieEncoder", "thread interrupt failed");
                }
            }
            Logger2.d("TextureMovieEncoder", "stopRecording cost: " + stopwatch.elapsed());
        }
    }

    /**
     * Like configure, this needs start() first; the swap itself happens in
     * handleSharedContextUpdate.
     */
    public void updateSharedContext(EGLContext sharedContext) {
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    /**
     * Ignored before start(); the change is applied later on the encoder thread.
     */
    public void setFilter(BaseFilter filterConfig) {
        synchronized (lock) {
            if (!ready) {
                return;
            }
        }
        handler.sendMessage(handler.obtainMessage(
                EncoderHandler.MSG_FILTER_CHANGE, filterConfig));
    }

    /**
     * Returns null if not ready, for a zero timestamp, or if the message could not be queued;
     * otherwise the caller's acquire blocks until this texture's frame is drawn or the encoder
     * stops or flushes.
     */
    public Semaphore frameAvailable(int textureId, long timestamp, FloatBuffer vertexBuffer,
                                    FloatBuffer texCoordBuffer) {
        Logger2.d("TextureMovieEncoder", "TextureMovieRender#frameAvailable enter");
        Handler h;
        synchronized (lock) {
            if (!ready) {
                Logger2.w("TextureMovieEncoder", "HEY: mReady is false!!!");
                return null;
            }
            h = handler;
        }

        if (timestamp == 0) {
            Logger2.w("TextureMovieEncoder", "HEY: got SurfaceTexture with timestamp of zero");
            return null;
        }

        // The first frame for a texture creates its zero-permit semaphore; later frames share it.
        Semaphore semaphore = semaphores.get(textureId);
        if (semaphore == null) {
            semaphore = new Semaphore(0);
            semaphores.put(textureId, semaphore);
        }
        // Pooled job, returned to framePool in drainOneFrame.
        FrameJob frameJob = framePool.obtain();
        frameJob.textureId = textureId;
        frameJob.timestamp = timestamp;
        frameJob.vertexBuffer = vertexBuffer;
        frameJob.texCoordBuffer = texCoordBuffer;
        boolean success = h.sendMessage(h.obtainMessage(EncoderHandler.MSG_FRAME_AVAILABLE, frameJob));
        Logger2.d("TextureMovieEncoder", "TextureMovieRender#frameAvailable exit, Semaphore: " + semaphore.hashCode());
        return success ? semaphore : null;
    }

    /**
     * A null job drains without adding anything: with two jobs queued one is drawn, with one
     * queued nothing is.
     */
    public void postEmptyFrame() {
        Logger2.d("TextureMovieEncoder", "postEmptyFrame, mHandler = " + handler);
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_FRAME_AVAILABLE, null));
    }

    public void setSize(int width, int height) {
        synchronized (lock) {
            if (!ready) {
                return;
            }
        }
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_SIZE_CHANGED, width, height));
    }

    /**
     * Posted at the front so it runs before queued frame messages; queued jobs are dropped undrawn
     * and each semaphore gets one permit and is forgotten, so later frames get new ones.
     */
    public void flushPendingFrames() {
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                handleClear();
            }
        });
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();

        Logger2.d("TextureMovieEncoder", "Encoder thread exiting");
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }

    private void releaseFilterCache() {
        GlResourceManager.getInstance().releaseAll();
    }

    private void handleStart(StartConfig config) {
        Logger2.d("TextureMovieEncoder", "handleStartRecording " + config);
        prepareEncoder(config.sharedContext, config.surface);
    }

    /**
     * Trace: empty queue gets job A (size 1), B makes size 2, C draws A and leaves B and C.
     */
    private void handleFrame(FrameJob frameJob) {
        Logger2.d("TextureMovieEncoder", "handleFrameAvailable->isEncoderReady: " + encoderReady);
        if (!encoderReady) {
            if (frameJob != null) {
                Logger2.d("TextureMovieEncoder", "handleFrameAvailable->add a frame into Queue");
                pendingFrames.add(frameJob);
            }
            return;
        }

        Logger2.d("TextureMovieEncoder", "handleFrameAvailable->mHoldReadFramQueue.size= " + pendingFrames.size());

        while (pendingFrames.size() >= 2) {
            drainOneFrame();
        }
        if (frameJob != null) {
            pendingFrames.add(frameJob);
        }
    }

    /**
     * The caller must ensure the queue is non-empty.
     */
    private void drainOneFrame() {
        FrameJob job = pendingFrames.poll();
        if (renderer != null) {
            renderer.drawFrame(job.textureId, job.vertexBuffer, job.texCoordBuffer);
        }
        long timeStamp = job.timestamp;
        // Blocks until drawing completes, so by the time the semaphore is released the GPU is done
        // with the texture.
        GLES20.glFinish();

        // 平衡 frameAvailable
        Semaphore semaphore = semaphores.get(job.textureId);
        // Safe to recycle here because the timestamp and semaphore have already been taken from
        // the job.
        framePool.cache(job);
        if (semaphore != null) {
            semaphore.release();
            Logger2.d("TextureMovieEncoder", "handleFrameAvailable release Semaphore: " + semaphore.hashCode());
        }
        if (windowSurface != null) {
            // The frame's timestamp is set as the presentation time before the swap submits it.
            windowSurface.setPresentationTime(timeStamp);
            windowSurface.swapBuffers();
        }
    }

    /**
     * Does nothing before configure, so those queued jobs are later cleared by releaseEncoder
     * without drawing.
     */
    private void drainAllFrames() {
        if (!encoderReady) {
            return;
        }
        while (pendingFrames.size() > 0) {
            drainOneFrame();
        }
    }

    /**
     * Every known semaphore gets one permit so blocked producers wake; the map itself is kept.
     */
    private void handleStop() {
        Logger2.d("TextureMovieEncoder", "handleStopRecording");
        drainAllFrames();

        Iterator<Semaphore> semaphoreIt = semaphores.values().iterator();
        while (semaphoreIt.hasNext()) {
            Semaphore s = semaphoreIt.next();
            if (s != null) {
                Logger2.d("TextureMovieEncoder", "handleStopRecording# release semaphore= " + s.hashCode());
                s.release();
            }
        }
        releaseEncoder();
    }

    /**
     * Dereferences windowSurface, renderer and eglCore, so it needs a successful configure; the
     * same WindowSurface is rebound to a new EglCore and a new FilterHolder is built from
     * filterConfig.
     */
    private void handleSharedContextUpdate(EGLContext context) {
        Logger2.d("TextureMovieEncoder", "handleUpdatedSharedContext " + context);
        windowSurface.releaseEglSurface();
        renderer.releaseFilter(false);
        eglCore.release();

        eglCore = new EglCore(context, 3);
        windowSurface.updateEglCore(eglCore);
        windowSurface.makeCurrent();
        renderer = new FilterHolder(filterConfig);
    }

    /**
     * A null surface leaves encoderReady false, so frames keep queuing until torn down.
     */
    private void prepareEncoder(EGLContext sharedContext, Surface inputSurface) {
        Logger2.d("TextureMovieEncoder", "prepareEncoder-> inputSurface = null: " +
                (inputSurface == null));
        if (inputSurface != null) {
            eglCore = new EglCore(sharedContext, 3);
            windowSurface = new WindowSurface(eglCore, inputSurface, true);
            windowSurface.makeCurrent();
            renderer = new FilterHolder(filterConfig);
            encoderReady = true;
        }
    }

    /**
     * Compared by identity; before a renderer exists the call is dropped and filterConfig is not
     * updated.
     */
    private void handleFilterChange(BaseFilter filterConfig) {
        if (renderer != null && filterConfig != this.filterConfig) {
            renderer.setFilter(filterConfig);
            this.filterConfig = filterConfig;
        }
    }

    /**
     * A zero width or height is ignored.
     */
    private void handleOutputSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        if (renderer != null) {
            renderer.onOutputSizeChanged(width, height);
        }
    }

    private void handleClear() {
        pendingFrames.clear();
        Iterator<Semaphore> semaphoreIt = semaphores.values().iterator();
        while (semaphoreIt.hasNext()) {
            Semaphore s = semaphoreIt.next();
            s.release();
        }
        semaphores.clear();
    }

    /**
     * Releases the window surface, the renderer and the EGL core.
     */
    private void releaseEncoder() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (renderer != null) {
            renderer.releaseFilter(false);
            renderer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        // Back to not ready, so later frames queue again until another configure.
        encoderReady = false;
        pendingFrames.clear();
        GlResourceManager.getInstance().releaseAll();
    }

    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    private static class EncoderHandler extends Handler {
        public final static int MSG_START_RECORDING = 0;
        public final static int MSG_STOP_RECORDING = 1;
        public final static int MSG_FRAME_AVAILABLE = 3;
        public final static int MSG_UPDATE_SHARED_CONTEXT = 6;
        public final static int MSG_FILTER_CHANGE = 7;
        public final static int MSG_QUIT = 8;

        public final static int MSG_SIZE_CHANGED = 9;

        /**
         * Weak reference; if the encoder is collected, messages are dropped with a warning.
         */
        private WeakReference<TextureMovieEncoder> encoderRef;

        public EncoderHandler(TextureMovieEncoder encoder) {
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            TextureMovieEncoder encoder = encoderRef.get();
            if (encoder == null) {
                Logger2.w("TextureMovieEncoder", "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStart((StartConfig) obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStop();
                    break;
                case MSG_FRAME_AVAILABLE:
                    encoder.handleFrame((FrameJob) obj);
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleSharedContextUpdate((EGLContext) msg.obj);
                    break;
                case MSG_FILTER_CHANGE:
                    encoder.handleFilterChange((BaseFilter) msg.obj);
                    break;
                case MSG_SIZE_CHANGED:
                    encoder.handleOutputSize(msg.arg1, msg.arg2);
                    break;
                // Posted after stop, so the shared GL resource cache is released after the encoder
                // objects, then the looper quits.
                case MSG_QUIT:
                    encoder.releaseFilterCache();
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
     * Reused via framePool; fields are overwritten on each obtain.
     */
    static class FrameJob {
        int textureId;
        long timestamp;
        FloatBuffer vertexBuffer;
        FloatBuffer texCoordBuffer;
    }

    /**
     * A null surface leaves the encoder unready after configure.
     */
    public static class StartConfig {
        public EGLContext sharedContext;
        public Surface surface;
    }
}
