/*
 * Turns YUV frames pushed from any thread into an effect-processed picture on a GLSurfaceView.
 * feedFrame copies each frame into a pooled buffer and appends it to a bounded queue. Events
 * posted through postEvent and dispatched by handleEvent on the GL thread take one frame at a
 * time, convert it to RGBA and may submit it to the face detector. onDrawFrame draws once
 * processFrame or the detector callback requests a render, then pulls the next frame, so at most
 * one converted frame is pending. setGlSurfaceView must be called before any method that posts an
 * event.
 */
package com.lemon.faceu.decorate.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates;
import com.lemon.faceu.plugin.camera.RenderScriptManager;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.params.CameraControl;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.media.widget.YUVNativeUtils;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.DetectCallbacks;
import com.lm.camerabase.detect.DetectorApi;
import com.lm.camerabase.detect.DetectConfig;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.frame.FrameBuffer;
import com.lm.camerabase.utils.DetectConfigParser;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lm.components.utils.StringUtils2;
import com.lm.fucv.FuCvDetector;

import io.reactivex.Observable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuImageRenderer implements GLSurfaceView.Renderer, BitmapSource, CameraControl, DetectCallbacks.Callback {
    DetectorApi faceDetector;
    FaceDetectResult lastDetectResult;
    FaceDetectResult mFaceDetectResult;
    /**
     * The converted frame waiting to be uploaded. While it is non-null, processFrame takes no new
     * frame, which also keeps the shared convertBuffer from being overwritten before onDrawFrame
     * uploads it.
     */
    FrameData pendingFrame;
    GLSurfaceView glView;
    int inputWidth;
    int inputHeight;
    int textureId = -1;
    /**
     * The value returned by the detector's fillDetectResult, passed on to drawFrame. It is reset
     * to 0 when detection flags change or when onDetectResult finds no detector.
     */
    int detectResult;
    int viewWidth = 0;
    int viewHeight = 0;
    Rotation rotation;
    boolean surfaceReady;
    FloatBuffer textureCoordBuffer;
    FloatBuffer vertexBuffer;
    FloatBuffer vertexBufferNormal;
    /**
     * RGBA output of convertFrame, reused across frames and reallocated only when a larger frame
     * arrives.
     */
    ByteBuffer convertBuffer;
    Rotation lastRotation;
    BaseFilter gpuFilter = new BaseFilter();
    /**
     * YUV frames waiting for processFrame. It is read and written only under synchronized(this),
     * since feedFrame runs on the caller's thread and processFrame on the GL thread.
     */
    List<FrameData> frameQueue;
    ByteBufferPool bufferPool = new ByteBufferPool(4);
    /**
     * Work to run on the GL thread right after the next drawn frame. It is a concurrent queue
     * because observeBitmap adds to it from the subscriber's thread.
     */
    Queue<Runnable> taskQueue;
    private EffectStatusListener statusListener;
    private EffectEngineWrapper engine;
    private long engineHandle;
    private EffectFilter currentEffect;
    /**
     * Volatile because releaseCamera and releaseEngine set it from the caller's thread while
     * loadEngine reads it on the GL thread. While it is true, loadEngine skips its wait loop.
     */
    private volatile boolean engineLoaded = false;
    /**
     * Two pairs of framebuffer name (first) and its color texture (second), created lazily at the
     * view size and dropped on reset. Null means they are not yet created.
     */
    private Pair<Integer, Integer>[] framebufferPairs;
    private int framebufferIndex;
    int viewportWidth = -1;
    int viewportHeight = -1;
    private Runnable releaseCallback;
    private EffectTranslator cvFilter;
    /**
     * Guards faceDetector, which callers, the GL thread and the detection callback all read or
     * replace.
     */
    final Object lock = new Object();
    FrameBuffer frameBuffer;
    private boolean frameReady = false;

    /**
     * Starts from the NORMAL rotation and stores the engine wrapper and handle that every
     * engine-related event uses.
     */
    public GpuImageRenderer(EffectEngineWrapper engineWrapper, long engineHandle) {
        this(Rotation.NORMAL);
        this.engine = engineWrapper;
        this.engineHandle = engineHandle;
    }

    /**
     * Each coordinate array is put into a direct, native-order buffer of four bytes per float, as
     * GLES20 attribute pointers require. textureCoordBuffer holds DebugConfig.CUBE and
     * vertexBuffer holds the coordinates for the given rotation.
     */
    public GpuImageRenderer(Rotation rotation) {
        this.textureCoordBuffer = ByteBuffer.allocateDirect(DebugConfig.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.textureCoordBuffer.put(DebugConfig.CUBE).position(0);
        float[] tmpMatrix = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, true);

        this.rotation = rotation;
        this.vertexBufferNormal = ByteBuffer.allocateDirect(tmpMatrix.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.vertexBufferNormal.put(tmpMatrix).position(0);
        tmpMatrix = TextureCoordinates.getCoordinates(this.rotation, false, false);
        this.vertexBuffer = ByteBuffer.allocateDirect(tmpMatrix.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.vertexBuffer.put(tmpMatrix).position(0);

        this.frameQueue = new ArrayList<>();
        this.mFaceDetectResult = new FaceDetectResult();
        this.lastDetectResult = new FaceDetectResult();
        RenderScriptManager.getInstance().canUseRenderScript();
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.frameBuffer = new FrameBuffer();
    }

    @Override
    public Observable<Bitmap> observeBitmap() {
        // Deferred, so the surface and size checks run at subscription time rather than when
        // observeBitmap is called. The returned subject emits only when the capture task runs at
        // the end of a later onDrawFrame on the GL thread.
        return Observable.defer(new Callable() {
            @Override
            public Object call() throws Exception {
                return captureFrame();
            }

            public io.reactivex.ObservableSource<? extends Bitmap> captureFrame() throws Exception {
                final io.reactivex.subjects.PublishSubject<Bitmap> subject = io.reactivex.subjects.PublishSubject.create();
                if (glView != null && surfaceReady) {
                    // A zero size means onSurfaceChanged has not run yet, so there is nothing to
                    // read.
                    if (viewWidth <= 0 || viewHeight <= 0) {
                        Log.w("SGPUImageRender", "width or height is zero!");
                        subject.onError(new IllegalStateException("width or height is zero!!"));
                        return subject;
                    }
                    taskQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            // Reads from the default framebuffer, not the offscreen ones drawFrame
                            // renders into.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            int[] pixelsWithGl = new int[viewHeight * viewWidth];
                            IntBuffer ibBuf = IntBuffer.allocate(viewHeight * viewWidth);
                            GLES20.glReadPixels(0, 0, viewWidth, viewHeight,
                                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ibBuf);
                            int[] arr = ibBuf.array();
                            int i, j;
                            // glReadPixels returns rows bottom-up, so row i is copied into row
                            // height-1-i to make the bitmap upright. For a two-row view, GL row 0
                            // lands in bitmap row 1.
                            for (i = 0; i < viewHeight; ++i) {
                                for (j = 0; j < viewWidth; ++j) {
                                    pixelsWithGl[(viewHeight - i - 1) * viewWidth + j] = arr[i * viewWidth + j];
                                }
                            }

                            Bitmap result = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            result.copyPixelsFromBuffer(IntBuffer.wrap(pixelsWithGl));
                            subject.onNext(result);
                            subject.onComplete();
                        }
                    });
                } else {
                    Log.i("SGPUImageRender", "surface not create, can't capture");
                    subject.onError(new IllegalStateException("no good surface!!"));
                }
                return subject;
            }
        });
    }

    @Override
    public void setPercentage(String type, float value) {
        // Runs later on the GL thread through handleEvent, which casts the pair's second value to
        // Float.
        postEvent(EVENT_SET_PERCENTAGE, new Pair(type, value));
    }

    public void setStatusListener(EffectStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void startPreview() {
        // Only the first call after a stop obtains the detector; later calls return while one is
        // set.
        synchronized (lock) {
            if (faceDetector != null) {
                return;
            }

            faceDetector = FuCvDetector.getInstance();
            // Registers this renderer for detection results, so onDetectResult is called for
            // submitted frames.
            setDetectorAlbum();
        }

    }

    @Override
    public void setZoom(float degree) {
        postEvent(EVENT_SET_FACE_DEFORMATION, degree);
    }

    @Override
    public void stopPreview() {
        synchronized (lock) {
            // With no detector, detectFrame returns false and frames are drawn without waiting for
            // detection. The posted event restarts the frame pump.
            faceDetector = null;
            postEvent(EVENT_FINISH_RELEASE, null);
        }
    }

    @Override
    public void setFacing(int facing) {
        synchronized (lock) {
            if (faceDetector != null) {
                faceDetector.setMaxFaces(facing);
            }
        }
    }

    @Override
    public void setDetectFlags(String detectFlags) {
        synchronized (lock) {
            if (faceDetector != null) {
                // Clears the last result so a value from the old configuration is not drawn.
                detectResult = 0;
                DetectConfig config = DetectConfigParser.parse(detectFlags);
                faceDetector.setConfig(config);
            }
        }
    }

    @Override
    public void releaseCamera() {
        // Clearing the flag lets the posted reload run the acquire loop in loadEngine again.
        engineLoaded = false;
        postEvent(EVENT_RELOAD, new Object());
    }

    public void setRotation(int degree) {
        // Only 90, 180 and 270 map to a rotation; any other degree, such as 0 or -90, becomes
        // NORMAL.
        Rotation rotation = Rotation.NORMAL;
        if (degree == 90) {
            rotation = Rotation.ROTATION_90;
        } else if (degree == 180) {
            rotation = Rotation.ROTATION_180;
        } else if (degree == 270) {
            rotation = Rotation.ROTATION_270;
        }
        postEvent(EVENT_SET_ORIENTATION, rotation);
    }

    @Override
    public void setFilterParam(String key, String value) {
        final String IMAGE_ORIENTATION = "key_image_rotation_degree";
        key = StringUtils2.normalize(key);
        // Only the image rotation key is acted on; other keys are ignored. A non-numeric value
        // throws NumberFormatException from Integer.valueOf before anything is posted.
        if (key.equals(IMAGE_ORIENTATION)) {
            if (!TextUtils.isEmpty(value)) {
                setRotation(Integer.valueOf(value));
            }
        }
    }


    @Override
    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glView = glSurfaceView;
        // Must run before any postEvent, which uses glView. In WHEN_DIRTY mode, onDrawFrame runs
        // only after requestRender, which processFrame, onDetectResult and finishRelease issue.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Feed a frame to the renderer, the frame will be processed and displayed
     *
     * @param frame  data in YUV420P
     * @param width  width of data
     * @param height height of data
     */
    @Override
    public void feedFrame(byte[] frame, int length, int width, int height, boolean fullRange) {
        try {
            ByteBuffer buffer = null;
            boolean feedFrame = false;
            synchronized (this) {
                // With four or more queued frames, the third is dropped and its buffer reused,
                // keeping the oldest two and the newest. Example: queue A,B,C,D plus a new frame E
                // removes C, writes E into C's buffer, and leaves A,B,D,E.
                if (frameQueue.size() >= 4) {
                    FrameData lastData = frameQueue.remove(2);
                    if (lastData != null) {
                        buffer = lastData.buffer;
                    }
                }
            }
            // A reused buffer too small for this frame goes back to the pool, and one of at least
            // length bytes is taken instead.
            if (buffer == null || buffer.capacity() < length) {
                if (buffer != null) {
                    bufferPool.release(buffer);
                }
                buffer = bufferPool.acquire(length);
            }

            buffer.order(ByteOrder.nativeOrder()).position(0);
            // Copies the caller's bytes, so the caller may reuse its array once this returns.
            buffer.put(frame, 0, length).position(0);
            // add to queue
            FrameData data = new FrameData();
            data.buffer = buffer;
            data.mWidth = width;
            data.mHeight = height;
            data.fullRange = fullRange;
            synchronized (this) {
                frameQueue.add(data);
                // Only the frame that makes the queue non-empty starts processing. Later frames
                // are picked up by the requestFrame in onDrawFrame.
                if (frameQueue.size() == 1) {
                    feedFrame = true;
                }
            }
            if (feedFrame) {
                requestFrame();
            }
        } catch (OutOfMemoryError e) {
            // On out-of-memory, the frame is dropped, all pooled buffers are discarded and a
            // garbage collection is requested.
            Log.e("SGPUImageRender", "oom when buffer:" + bufferPool.size());
            bufferPool.clear();
            System.gc();
        }
    }

    @Override
    public void setEffect(EffectFilter effect) {
        postEvent(EVENT_ACTIVE_EFFECT, effect);
    }

    @Override
    public void setTimestamp(long timestamp) {
        postEvent(EVENT_SET_TIMESTAMP, timestamp);
    }

    private void requestFrame() {
        postEvent(EVENT_FEED_FRAME, null);
    }


    /**
     * Called when the surface is created or recreated.
     * <p/>
     * Called when the rendering thread
     * starts and whenever the EGL context is lost. The EGL context will typically
     * be lost when the Android device awakes after going to sleep.
     * <p/>
     * Since this method is called at the beginning of rendering, as well as
     * every time the EGL context is lost, this method is a convenient place to put
     * code to create resources that need to be created when the rendering
     * starts, and that need to be recreated when the EGL context is lost.
     * Textures are an example of a resource that you might want to create
     * here.
     * <p/>
     * Note that when the EGL context is lost, all OpenGL resources associated
     * with that context will be automatically deleted. You do not need to call
     * the corresponding "glDelete" methods such as glDeleteTextures to
     * manually delete these lost resources.
     *
     * @param gl     the GL interface. Use <code>instanceof</code> to
     *               test if the interface supports GL11 or higher interfaces.
     * @param config the EGLConfig of the created surface. Can be used
     *               to create matching pbuffers.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // loadEngine runs directly here on the GL thread and may block it until the engine is
        // free.
        surfaceReady = true;
        reset();
        loadEngine();
    }

    /**
     * Called when the surface changed size.
     * <p/>
     * Called after the surface is created and whenever
     * the OpenGL ES surface size changes.
     *
     * @param gl     the GL interface. Use <code>instanceof</code> to
     *               test if the interface supports GL11 or higher interfaces.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The translator is resized at once. The posted reset frees the framebuffers, so
        // nextFramebuffer recreates them at the new size.
        viewWidth = width;
        viewHeight = height;
        if (cvFilter != null) {
            cvFilter.onOutputSizeChanged(width, height);
        }
        reset();
    }

    public void reset() {
        postEvent(EVENT_RESET, null);
    }

    public void releaseEngine(Long engineHandle) {
        // Setting the flag first makes any later loadEngine return without entering the engine.
        // The posted event destroys the engine and wakes threads waiting on the handle object.
        engineLoaded = true;
        postEvent(EVENT_RELEASE, engineHandle);
    }


    private ByteBuffer convertFrame(FrameData data) {
        // RGBA needs four bytes per pixel, so a 640x480 frame needs 1,228,800 bytes. The buffer
        // only grows, so later smaller frames reuse it.
        if (convertBuffer == null || convertBuffer.capacity() < data.mWidth * 4 * data.mHeight) {
            convertBuffer = ByteBuffer.allocate(data.mWidth * 4 * data.mHeight).order(ByteOrder.nativeOrder());
        }
        convertBuffer.clear();
        data.buffer.position(0);
        // fullRange selects the full-range YUVJ conversion. Both paths go through array(), so the
        // input buffer must have an accessible backing array.
        if (data.fullRange) {
            YUVNativeUtils.YUVJ420PtoRGBA(data.buffer.array(), data.mWidth, data.mHeight, convertBuffer.array(), data.mWidth);
        } else {
            YUVNativeUtils.YUV420PtoRGBA(data.buffer.array(), data.mWidth, data.mHeight, convertBuffer.array(), data.mWidth);
        }
        convertBuffer.position(0);
        return convertBuffer;
    }

    private boolean detectFrame(FrameData data) {
        synchronized (lock) {
            if (faceDetector != null) {
                // The converted RGBA data, not the original YUV, is handed to the detector. The
                // position is reset so later readers start at byte 0.
                frameBuffer.fill(data.buffer, data.mWidth, data.mHeight, 42);
                data.buffer.position(0);
                // Returns whether the frame was submitted; false tells processFrame to render
                // without waiting for onDetectResult.
                return faceDetector.submitFrame(frameBuffer, rotation, 1);
            }
        }
        return false;
    }

    private void updateViewport() {
        // For 90 and 270 degrees the view's sides are swapped, so they compare with the unrotated
        // input.
        float outputWidth = viewWidth;
        float outputHeight = viewHeight;
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputWidth = viewHeight;
            outputHeight = viewWidth;
        }

        float ratio1 = outputWidth / inputWidth;
        float ratio2 = outputHeight / inputHeight;
        // The larger scale makes the image cover the output on both axes; the excess on one axis
        // is cropped through the coordinates below. Example: output 1920x1080 and input 640x480
        // give scales 3 and 2.25. The image becomes 1920x1440, ratioHeight is about 1.333, and
        // distVertical is (1 - 0.75) / 2 = 0.125.
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(inputWidth * ratioMax);
        int imageHeightNew = Math.round(inputHeight * ratioMax);

        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;

        float[] textureCords = DebugConfig.CUBE;

        textureCoordBuffer.clear();
        textureCoordBuffer.put(textureCords).position(0);

        float distHorizontal = (1 - 1 / ratioWidth) / 2;
        float distVertical = (1 - 1 / ratioHeight) / 2;

        float[] vertices = TextureCoordinates.getCoordinates(rotation, false, false);

        // With distVertical 0.125, the vertical range becomes 0.125 to 0.875, cutting 12.5% at
        // each end.
        float[] vertexCords = new float[]{
                mirrorCoord(vertices[0], distHorizontal), mirrorCoord(vertices[1], distVertical),
                mirrorCoord(vertices[2], distHorizontal), mirrorCoord(vertices[3], distVertical),
                mirrorCoord(vertices[4], distHorizontal), mirrorCoord(vertices[5], distVertical),
                mirrorCoord(vertices[6], distHorizontal), mirrorCoord(vertices[7], distVertical),
        };

        vertexBuffer.clear();
        vertexBuffer.put(vertexCords).position(0);
        float origWidth = inputWidth;
        float origHeight = inputHeight;
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            origWidth = inputHeight;
            origHeight = inputWidth;
        }

        // Sizes the viewport to the input's aspect ratio so that it covers the view: one side
        // matches the view and the other is at least as large. Example: a 1080x1920 view with
        // origWidth 480 and origHeight 640 gives ratios 1.778 and 1.333. viewportHeight is then
        // 1920 and viewportWidth is 480*1920/640 = 1440.
        float ratioViewport = viewHeight * 1.f / viewWidth;
        float ratioOrig = origHeight * 1.f / origWidth;
        if (ratioViewport > ratioOrig) {
            viewportHeight = viewHeight;
            viewportWidth = (int) (origWidth * 1.f * viewportHeight / origHeight);
        } else {
            viewportWidth = viewWidth;
            viewportHeight = (int) (origHeight * viewportWidth / origWidth);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (pendingFrame == null) {
            return;
        }
        frameReady = true;
        // The previous textureId is passed back in, and the returned name is kept for the next
        // upload and for drawFrame.
        textureId = OpenGlUtils.loadTexture(pendingFrame.buffer.position(0), pendingFrame.mWidth, pendingFrame.mHeight, textureId);
        // The viewport and coordinates are recomputed only when the input size or rotation changed
        // since the last draw.
        if (inputWidth != pendingFrame.mWidth || inputHeight != pendingFrame.mHeight || lastRotation != rotation) {
            // update viewport if input size changed
            inputWidth = pendingFrame.mWidth;
            inputHeight = pendingFrame.mHeight;
            lastRotation = rotation;
            updateViewport();
        }

        // Clearing pendingFrame before requestFrame lets the queued feed event convert the next
        // frame instead of returning early.
        pendingFrame = null;
        // start handle pending event, feed next frame to render
        requestFrame();
        // do actual render
        drawFrame(textureId, detectResult, mFaceDetectResult);

        // Tasks run after drawFrame, so a capture queued by observeBitmap reads framebuffer 0
        // after this frame's drawing. Tasks added while draining also run now.
        while (!taskQueue.isEmpty()) {
            Runnable r = taskQueue.poll();
            if (r != null) {
                r.run();
            }
        }
    }


    private void drawFrame(int destTexture, int detectResult, FaceDetectResult faceDetectResult) {
        // -1 means no frame has been uploaded since the last reset.
        if (destTexture == -1) {
            return;
        }
        // Alternates between the two offscreen pairs from frame to frame.
        Pair<Integer, Integer> fbo = nextFramebuffer();
        FloatBuffer gLVertexBuffer = vertexBuffer;

        // Nothing is drawn until an EffectTranslator is set. Both filters are initialized lazily
        // here because init needs the current GL context.
        if (cvFilter != null) {
            if (!cvFilter.isInitialized()) {
                cvFilter.init();
                cvFilter.onOutputSizeChanged(viewWidth, viewHeight);
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            textureCoordBuffer.position(0);
            cvFilter.setCvResult(faceDetectResult, viewWidth, viewHeight);

            // The engine receives the detection handles and the detector's frame copy before it
            // draws.
            engine.setCVResult(faceDetectResult.cvResultHandle, faceDetectResult.cvFaceFittingResultHandle, faceDetectResult.imageWidth, faceDetectResult.imageHeight, ViewUtils.getRotation(1), 1.0F);

            engine.setCVBitmap(mFaceDetectResult.frameCopy, mFaceDetectResult.imageWidth, mFaceDetectResult.imageHeight);

            if (!gpuFilter.isInitialized()) {
                gpuFilter.init();
                GLES20.glUseProgram(gpuFilter.getProgram());
                gpuFilter.onOutputSizeChanged(viewWidth, viewHeight);
            }

            // The input texture is drawn into the current framebuffer. Its attached texture is
            // then handed to the engine along with the time in seconds.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.first);
            gpuFilter.draw(destTexture, textureCoordBuffer, gLVertexBuffer);
            engine.drawFrame(fbo.second, System.currentTimeMillis() / 1000.0, 0, viewWidth, viewHeight);
        }
    }

    @Override
    public void onDetectResult(boolean bFrameDrawed, Frame detectFrame) {
        // Runs on the detector's callback thread. The result is filled at view size under lock, so
        // stopPreview cannot null the detector mid-call.
        detectResult = 0;
        synchronized (lock) {
            if (faceDetector != null) {
                detectResult = faceDetector.fillDetectResult(mFaceDetectResult, viewWidth, viewHeight);
            }
        }
        // Triggers the draw that processFrame deferred while detection was pending.
        glView.requestRender();
    }

    /**
     * Drops queued frames under the same monitor that feedFrame and processFrame use.
     */
    public synchronized void clearFrames() {
        frameQueue.clear();
    }

    private static final int EVENT_SET_FACE_DEFORMATION = 6;
    private static final int EVENT_FEED_FRAME = 2;
    private static final int EVENT_ACTIVE_EFFECT = 1;
    private static final int EVENT_RESET = 3;
    private static final int EVENT_FINISH_RELEASE = 5;
    private static final int EVENT_SET_ORIENTATION = 4;
    private static final int EVENT_SET_TIMESTAMP = 7;
    private static final int EVENT_APPLY_CALLBACK = 8;
    private static final int EVENT_SET_PERCENTAGE = 9;
    private static final int EVENT_RELEASE = 10;
    private static final int EVENT_RELOAD = 11;

    /**
     * Each event runs later on the GL thread in posting order. data must be of the type the
     * matching branch of handleEvent casts it to.
     */
    private void postEvent(final int event, final Object data) {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                handleEvent(event, data);
            }
        });
    }

    private void handleEvent(int event, Object data) {
        switch (event) {
            case EVENT_FEED_FRAME: {
                processFrame();
                break;
            }
            case EVENT_ACTIVE_EFFECT: {
                applyFilter((EffectFilter) data);
                break;
            }
            // Frees GL objects and queued frames; later draws rebuild them lazily.
            case EVENT_RESET: {
                releaseResources();
                break;
            }
            case EVENT_SET_ORIENTATION: {
                setOrientation((Rotation) data);
                break;
            }
            case EVENT_FINISH_RELEASE: {
                finishRelease();
                break;
            }
            case EVENT_SET_FACE_DEFORMATION: {
                setFaceDeformation((Float) data);
                break;
            }
            case EVENT_SET_TIMESTAMP: {
                handleEngineEvent((Long) data);
                break;
            }
            case EVENT_APPLY_CALLBACK: {
                queryStatus((EffectStatusListener) data);
                break;
            }
            case EVENT_SET_PERCENTAGE: {
                applyPercentage((Pair) data);
                break;
            }
            case EVENT_RELOAD: {
                loadEngine();
                break;
            }
            case EVENT_RELEASE: {
                // Tears down the translator, destroys the engine instance for the given handle and
                // leaves the shared engine. The handle object is the monitor a releasing thread
                // can wait on, so notifyAll wakes it once teardown is done.
                if (cvFilter != null) {
                    cvFilter.releaseNoGLESRes();
                    cvFilter.destroy();
                }
                engine.setIsVideoPicFromAlbum(false);
                engine.destroyExternalEngine((Long) data);
                EffectEngineHelper.exitEngine("simple render");
                synchronized (data) {
                    data.notifyAll();
                }
                break;
            }
        }
    }

    private void loadEngine() {
        Logger2.i("SGPUImageRender", "load engine enter");
        EffectEngineHelper.EnterResult enterResult = new EffectEngineHelper.EnterResult();
        // Polls every 10 ms until the shared engine is free or already held by this wrapper,
        // blocking the GL thread meanwhile. Interrupts are swallowed and the loop continues.
        while (!engineLoaded) {
            if (!EffectEngineHelper.isSingleOccupied()) {
                EffectEngineHelper.enterEngine(engine, enterResult, "simple render");
                engineLoaded = true;
                break;
            } else if (!EffectEngineHelper.ownsWrapper(engine, enterResult)) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            } else {
                engineLoaded = true;
                break;
            }
        }
        Logger2.i("SGPUImageRender", "load engine leave");
    }

    private void applyPercentage(Pair data) {
        engine.setPercentage((String) data.first, (Float) data.second);
    }

    private void queryStatus(EffectStatusListener listener) {
        listener.onStatusChanged(MiddlewareJni.getEffectStatus(engineHandle));
    }

    private void setFaceDeformation(float degree) {
        if (currentEffect != null) {
            engine.setFaceDeformationDegree(currentEffect.getPath(), degree);
        }
    }

    private void handleEngineEvent(long timestamp) {
        // Only a timestamp of -413 acts: it unapplies the effect, reports the new status and
        // forgets the current effect. Every other timestamp is ignored.
        if (timestamp == -413) {
            MiddlewareJni.unapplyEffect(engineHandle, 1);
            if (statusListener != null) {
                statusListener.onStatusChanged(MiddlewareJni.getEffectStatus(engineHandle));
            }
            currentEffect = null;
        }
    }

    private void setOrientation(Rotation rotation) {
        if (rotation == null) {
            return;
        }
        // Replacing rotation makes the next onDrawFrame see a change against lastRotation and
        // recompute the viewport.
        this.rotation = rotation;
        engine.setDeviceOrientation(ViewUtils.getRotation(1));
        if (cvFilter != null) {
            cvFilter.onPhoneDirection(1);
        }
    }

    private void applyFilter(EffectFilter filter) {
        // Only type-1 filters become currentEffect, which setFaceDeformation and the -413
        // timestamp act on.
        if (filter.getType() == 1) {
            currentEffect = filter;
        }
        AnalyticsManager.getInstance().getLogger().i("engine", "simple render load effect " + Thread.currentThread().getId());
        MiddlewareJni.applyEffectWithCallback(engineHandle, filter.getPath() + "", "params", filter.getType(), filter.getEffectID(),filter.getVersion());
        Log.i("SGPUImageRender", "load effect " + filter.getPath());
        if (statusListener != null) {
            statusListener.onStatusChanged(MiddlewareJni.getEffectStatus(engineHandle));
        }
        // Set faceDetector's album
        setDetectorAlbum();
        engine.setIsVideoPicFromAlbum(true);
    }

    private void processFrame() {
        // Frames are handled one at a time: a frame still waiting to be drawn blocks the next, and
        // onDrawFrame posts this event again after it clears pendingFrame.
        if (pendingFrame != null) {
            return;
        }

        FrameData frame = null;
        synchronized (this) {
            if (frameQueue.size() > 0) {
                frame = frameQueue.remove(0);
            }
        }
        if (frame == null) {
            return;
        }
        ByteBuffer buffer = convertFrame(frame);
        // The YUV buffer returns to the pool once converted. From here on, the frame points at the
        // shared convertBuffer.
        bufferPool.release(frame.buffer);
        frame.buffer = buffer;
        pendingFrame = frame;
        // When detection is submitted, rendering waits for onDetectResult; otherwise it is
        // requested now.
        if (!detectFrame(frame)) {
            glView.requestRender();
        }
    }

    private void setDetectorAlbum() {
        if (faceDetector != null) {
            faceDetector.registerCallback("album", this);
        }
    }

    private void finishRelease() {
        // Keeps the pipeline moving: with nothing pending, the next queued frame is fetched;
        // otherwise the pending one is drawn.
        if (pendingFrame == null) {
            // onDrawFrame not triggered, request to render a frame
            requestFrame();
        } else {
            glView.requestRender();
        }

        if (releaseCallback != null) {
            releaseCallback.run();
            // Cleared after running, so each assigned callback runs at most once.
            releaseCallback = null;
        }
    }

    private void releaseResources() {
        // The texture and framebuffers belong to the current context. Deleting them and resetting
        // the name to -1 and the pairs to null makes the next frame rebuild them.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        deleteFramebuffers();
        if (gpuFilter != null) {
            gpuFilter.releaseNoGLESRes();
            gpuFilter.destroy();
        }
        clearFrames();
        // pendingFrame is cleared so processFrame accepts a new frame after the reset.
        pendingFrame = null;
        frameReady = false;
    }

    private void deleteFramebuffers() {
        if (framebufferPairs == null) {
            return;
        }
        for (Pair item : framebufferPairs) {
            GLES20.glDeleteTextures(1, new int[]{(int) item.second}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{(int) item.first}, 0);
        }
        framebufferPairs = null;
    }

    private void createFramebuffers() {
        deleteFramebuffers();
        int[] textures = new int[2];
        int[] framebuffers = new int[2];
        GLES20.glGenFramebuffers(2, framebuffers, 0);
        GLES20.glGenTextures(2, textures, 0);
        OpenGlUtils.createFramebufferTexture(framebuffers[0], textures[0], viewWidth, viewHeight);
        OpenGlUtils.createFramebufferTexture(framebuffers[1], textures[1], viewWidth, viewHeight);
        framebufferPairs = new Pair[2];
        framebufferPairs[0] = new Pair<>(framebuffers[0], textures[0]);
        framebufferPairs[1] = new Pair<>(framebuffers[1], textures[1]);
        framebufferIndex = 0;
    }

    private Pair<Integer, Integer> nextFramebuffer() {
        if (framebufferPairs == null) {
            createFramebuffers();
        }
        // The index grows with each frame, and the modulo selects pairs 0, 1, 0, 1 in turn.
        return framebufferPairs[framebufferIndex++ % framebufferPairs.length];
    }

    public void setEffectTranslator(EffectTranslator filter) {
        this.cvFilter = filter;
    }

    private float mirrorCoord(float orig, float dist) {
        // An exact 0 maps to dist and anything else to 1 - dist, so a 0-to-1 quad is inset by dist
        // on both sides. With dist 0.125, 0 becomes 0.125 and 1 becomes 0.875.
        return orig == 0.0f ? dist : 1.0f - dist;
    }

    /**
     * A queued or pending frame. buffer first holds the pooled YUV copy, then after processFrame
     * the shared RGBA buffer; fullRange chooses the YUV conversion.
     */
    private static class FrameData {
        public ByteBuffer buffer;
        public int mWidth;
        public int mHeight;
        public boolean fullRange;
    }
}
