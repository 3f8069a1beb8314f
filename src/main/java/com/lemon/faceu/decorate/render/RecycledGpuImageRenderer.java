/*
 * Renders one edited still picture through a shared effect engine on a GLSurfaceView, runs face
 * detection on it and turns capture requests into bitmaps. Most control setters post a message
 * code with glSurfaceView.queueEvent, and dispatchMessage then handles it on the GL thread, so
 * setGlSurfaceView must run before any of them. onDrawFrame takes a frame from the FrameSource,
 * builds the editing Picture, detects faces once and caches the results, then either serves every
 * queued capture or draws to the screen. observeBitmap subscribers and the GL thread share
 * pendingCaptures, editedTexture, the two detection results and the surface size.
 */
package com.lemon.faceu.decorate.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.decorate.lookup.IndexMapper;
import com.lemon.faceu.openglfilter.resource.GlResourceManager;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.params.CameraControl;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.libgraphic.bridging.PixelsWrap;
import com.lemon.libgraphic.business.ImageEditing;
import com.lemon.libgraphic.objective.Picture;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.detect.DetectConfig;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.utils.DetectConfigParser;
import com.lm.components.utils.StringUtils2;
import com.lm.fucamera.pixels.FboBoundListener;
import com.lm.fucamera.pixels.PixelsReader;
import com.lm.fucamera.pixels.PixelsReaderFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.nio.IntBuffer;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RecycledGpuImageRenderer implements GLSurfaceView.Renderer, BitmapSource, CameraControl {

    /**
     * Message codes are only keys for dispatchMessage, so each value must stay distinct.
     */
    private static final int MSG_RROCESS_PIC = 1;
    private static final int MSG_SET_FACING = 2;
    private static final int MSG_RESET_RENDER = 3;
    private static final int MSG_SET_ROTATION = 4;
    private static final int MSG_DETECTOR_CONFIG = 5;
    private static final int MSG_SET_ZOOM = 6;
    private static final int MSG_SET_TIMESTAMP = 7;

    private static final int MSG_NOTIFY_EFFECT_STATUS  = 8;
    private static final int MSG_ON_SURFACE_PAUSE_OR_DESTROY = 10;
    private static final int MSG_SET_FACE_CHANGE_PERCENTAGE  = 9;

    private static final String TAG = "RecycledGPUImageRender";
    private EffectStatusListener effectStatusListener;
    /**
     * Null until setGlSurfaceView, which observeBitmap checks before queueing a capture.
     */
    GLSurfaceView glSurfaceView;
    /**
     * Reads pixels back from its own framebuffer for captures, and resetRender uninitialises it.
     */
    PixelsReader offscreenRender;

    private ImageEditing imageEditing;
    private EffectTranslator filter;

    Rotation rotation;

    /**
     * Size of the last source frame, used for the second detection pass and for offscreen
     * captures.
     */
    int frameWidth;
    int frameHeight;

    /**
     * Surface size from onSurfaceChanged; it stays 0 until then, and observeBitmap rejects a zero
     * size.
     */
    int width = 0;
    int height = 0;
    /**
     * Size last pushed to the filter, so renderFrame calls setViewSize only when the target size
     * changes.
     */
    int viewWidth = 0;
    int viewHeight = 0;

    private EffectEngineWrapper effectEngine;
    private EffectFilter currentEffect;
    private long middlewareHandle;
    private FrameSource frameSource;
    private volatile boolean engineLoaded = false;
    /**
     * Draws counted since the fps line was last logged, which happens about once per second.
     */
    int frameCount;
    long lastFpsTime;

    /**
     * Concurrent because observeBitmap adds from the subscriber's thread while onDrawFrame polls
     * on the GL thread.
     */
    Queue<IndexMapper> pendingCaptures = new ConcurrentLinkedQueue<>();
    /**
     * -1 means there is no edited texture yet, which makes the next draw fetch a frame and makes
     * renderFrame draw nothing.
     */
    int editedTexture = -1;
    FaceDetector2 faceDetector;
    /**
     * Its buffer is nulled once the detector has it, so hasFrame turns false and a later reset
     * fetches a fresh frame.
     */
    private FrameSource.Frame frame;

    /**
     * Face result at surface size for screen drawing; renderDetectResult holds the frame-size
     * result used by captures.
     */
    FaceDetectResult mFaceDetectResult;
    FaceDetectResult renderDetectResult;
    /**
     * Set when the GL surface is created, and checked by observeBitmap.
     */
    boolean surfaceReady;

    private Picture mPicture;//编辑过程中的图片对象


    /**
     * Leaves every field at its default; the rotation argument is not stored.
     */
    public RecycledGpuImageRenderer(Rotation rotation) {
    }

    /**
     * The face detector and the offscreen pixel reader are created here, before any GL context
     * exists; they are used later on the GL thread.
     */
    public RecycledGpuImageRenderer(EffectEngineWrapper effectEngine, long middlewareHandle, FrameSource frameSource, ImageEditing imageEditing) {
        this(Rotation.NORMAL);
        this.effectEngine = effectEngine;
        this.middlewareHandle = middlewareHandle;
        this.frameSource = frameSource;
        faceDetector = new FaceDetector2();
        offscreenRender = PixelsReaderFactory.create();
        this.imageEditing = imageEditing;
    }

    @Override
    public Observable<Bitmap> observeBitmap() {
        return Observable.defer(new Callable<ObservableSource<? extends Bitmap>>() {
            @Override
            public ObservableSource<? extends Bitmap> call() throws Exception {
                final io.reactivex.subjects.PublishSubject<Bitmap> subject = io.reactivex.subjects.PublishSubject.create();
                Logger2.i(TAG, "capture start");
                if (glSurfaceView == null || !surfaceReady) {
                    Logger2.i(TAG, "surface not create, can't capture");
                    subject.onError(new IllegalStateException("no good surface!!"));
                    return subject;
                }
                if (width <= 0 || height <= 0) {
                    Logger2.w(TAG, "width or height is zero!");
                    subject.onError(new IllegalStateException("width or height is zero!!"));
                    return subject;
                }
                // Runs on the GL thread inside onDrawFrame, after a detection result exists.
                pendingCaptures.add(new IndexMapper() {
                    @Override
                    public int mapIndex(final int textureId) {
                        // Called while the offscreen framebuffer is bound. It draws at frame size
                        // into that framebuffer, and glFinish makes the drawing complete before
                        // the pixels are read.
                        FboBoundListener fboBoundListener = new FboBoundListener() {
                            @Override
                            public void onFboBound(int id) {
                                renderFrame(textureId, renderDetectResult, frameWidth, frameHeight, id);
                                GLES20.glFinish();
                            }
                        };
                        Bitmap bitmap;
                        // glGetError returns and clears one pending error flag, which picks
                        // between a direct screen read and the offscreen reader.
                        int glError = GLES20.glGetError();
                        if (glError != GLES20.GL_NO_ERROR) {
                            Logger2.e(TAG, "get gl error = " + glError);
                            // On a GL error, render to the screen and read the pixels back directly
                            renderFrame(editedTexture, mFaceDetectResult, width, height, 0);
                            // Binds the default framebuffer so glReadPixels reads the frame just
                            // drawn to the screen.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            // glReadPixels returns the bottom row first, so the loop reverses the
                            // row order. With height 4, row 0 lands in row 3 and row 3 in row 0.
                            int data[] = new int[height * width];
                            IntBuffer buffer = IntBuffer.allocate(height * width);
                            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                            int input[] = buffer.array();

                            for (int i = 0; i < height; i++) {
                                for (int k = 0; k < width; k++) {
                                    data[(height - i - 1) * width + k] = input[width * i + k];
                                }
                            }
                            // ARGB_8888 stores bytes as R,G,B,A in memory, matching the GL_RGBA
                            // bytes copied in raw form.
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(data));
                        } else {
                            // The offscreen path captures at frame size, while the fallback path
                            // captures at surface size. The screen is then rebound and redrawn at
                            // surface size.
                            offscreenRender.setSize(frameWidth, frameHeight);
                            bitmap = offscreenRender.capture(fboBoundListener);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
                            renderFrame(editedTexture, mFaceDetectResult, width, height, 0);
                        }
                        Logger2.i(TAG, "capture end");
                        // Emits and completes on the GL thread, so subscribers must switch threads
                        // themselves if needed.
                        subject.onNext(bitmap);
                        subject.onComplete();
                        // The returned texture id is not fed to the next queued capture; each
                        // capture in the onDrawFrame drain loop receives the edited texture.
                        return offscreenRender.getTextureId();
                    }
                });
                return subject;
            }
        });
    }





    @Override
    public void setPercentage(String label, float value) {
        // The Pair reaches applyPercentage on the GL thread, where it is unpacked as a String and
        // a Float.
        postMessage(MSG_SET_FACE_CHANGE_PERCENTAGE, new Pair(label, value));
    }


    public void setEffectStatusListener(EffectStatusListener listener) {
        effectStatusListener = listener;
    }



    @Override
    public void setZoom(float currentZoom) {
        // The zoom value is used as the face deformation degree in applyFaceDeformation.
        postMessage(MSG_SET_ZOOM, currentZoom);
    }

    @Override
    public void setFacing(int facing) {
        // The posted value reaches resetFaceDetectIfNeeded as the maximum face count.
        postMessage(MSG_SET_FACING, facing);
    }



    /**
     * When the detector reports a change, both cached results are cleared so the next draw detects
     * again.
     */
    private void resetFaceDetectIfNeeded(int maxCount) {
        if (faceDetector.setMaxFaceCount(maxCount)) {
            mFaceDetectResult = null;
            renderDetectResult = null;
        }
    }

    @Override
    public void setDetectFlags(String flags) {
        // Parsing runs on the caller's thread; the DetectConfig is applied on the GL thread.
        postMessage(MSG_DETECTOR_CONFIG, DetectConfigParser.parse(flags));
    }

    @Override
    public void setFilterParam(String type, String jsonStr) {
        // Only the rotation key is handled, and it is set directly on the caller's thread, not
        // posted. Integer.valueOf throws NumberFormatException for text that is not an integer.
        if (StringUtils2.normalize(type).equals("key_image_rotation_degree")
                && !TextUtils.isEmpty(jsonStr)) {
            rotation = Rotation.fromInt(Integer.valueOf(jsonStr));
        }
    }

    @Override
    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void feedFrame(byte[] buffer, int width, int height, int length, boolean needYReverse) {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void setEffect(EffectFilter effect) {
        // Effects are applied in loadEffect on the GL thread.
        postMessage(MSG_RROCESS_PIC, effect);
    }

    @Override
    public void setTimestamp(long timestamp) {
        // The value goes to removeEffect, where only -413 has an effect.
        postMessage(MSG_SET_TIMESTAMP, timestamp);
    }

    @Override
    public void releaseCamera() {

    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        surfaceReady = true;
        loadEngine();
        resetRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        if (this.width != width || this.height != height) {
            resetRender();
        }
        this.width = width;
        this.height = height;
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
        if (mPicture != null) {
            imageEditing.surfaceChange(width, height);
            mPicture.resize(width, height);
        }
    }

    public void reset() {
        // Clears the edited texture and offscreen reader on the GL thread, so the next draw pulls
        // a new frame.
        postMessage(MSG_RESET_RENDER, null);
    }



    public void destroy(Object object) {
        // The object must be a Long, since it is cast for destroyExternalEngine and then used as a
        // monitor. A caller waiting on it is woken after teardown.
        postMessage(MSG_ON_SURFACE_PAUSE_OR_DESTROY, object);
    }

    /**
     * A changed detector config clears both cached results so faces are detected again.
     */
    private void handleFaceDetectResult(DetectConfig resultData) {
        if (faceDetector.setConfig(resultData)) {
            mFaceDetectResult = null;
            renderDetectResult = null;
        }
    }


    @Override
    public void onDrawFrame(GL10 gl10) {
        if (editedTexture == -1) {
            // Fetches only when no unprocessed buffer is held, and creates the editing Picture
            // from that frame.
            if (!hasFrame()) {
                frame = frameSource.getFrame();
                if (frame != null) {
                    frameHeight = frame.height;
                    frameWidth = frame.width;
                    PixelsWrap pixelsWrap = new PixelsWrap(frame.buffer,frame.width,frame.height);
                    mPicture = imageEditing.createPicture(pixelsWrap);
                }
            }

            if (!hasFrame()) {
                return;
            }
            faceDetector.setInputFrame(frame);
            // Dropping the buffer makes hasFrame false, so a later reset fetches a new frame
            // instead of reusing this one.
            frame.buffer = null;
        }
        // Re-edits on every draw so that edits made since the last frame show up.
        editedTexture = imageEditing.editing(false);

        if (frameWidth != frame.width || frameHeight != frame.height) {
            frameWidth = frame.width;
            frameHeight = frame.height;
        }
        // Detects at surface size for the screen and at frame size for captures, reusing one
        // result when the sizes match. A 1080x1920 surface with a 720x1280 frame makes two detect
        // calls.
        if (!hasDetectResult()) {
            mFaceDetectResult = faceDetector.detect(width, height);
            if (width == frameWidth && height == frameHeight) {
                renderDetectResult = mFaceDetectResult;
            } else {
                renderDetectResult = faceDetector.detect(frameWidth, frameHeight);
            }
        }
        // Detection can return null, and then nothing is drawn this time.
        if (!hasDetectResult()) {
            return;
        }
        int renderTextureId = editedTexture;
        if (!pendingCaptures.isEmpty()) {
            // Every queued capture is served in this same draw, each receiving the edited
            // texture. Each capture redraws the screen itself, which is why the plain
            // renderFrame below runs only when the queue is empty.
            while (!pendingCaptures.isEmpty()) {
                pendingCaptures.poll().mapIndex(renderTextureId);
            }
        } else {
            renderFrame(editedTexture, mFaceDetectResult, width, height, 0);
        }
        // The draw that logs is not counted, so the number is one below the true draws per
        // interval.
        if (System.currentTimeMillis() - lastFpsTime > 1000) {
            lastFpsTime = System.currentTimeMillis();
            Logger2.i(TAG, "on draw frame fps:" + frameCount);
            frameCount = 0;
        } else {
            frameCount++;
        }
    }

    private boolean hasFrame() {
        // True only while the fetched frame still holds pixels not yet given to the detector.
        return frame != null && frame.buffer != null;
    }

    private boolean hasDetectResult() {
        return mFaceDetectResult != null && renderDetectResult != null;
    }

    /**
     * Only called from renderFrame after filter has been checked for null.
     */
    private void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        filter.onOutputSizeChanged(viewWidth, viewHeight);
    }

    /**
     * renderTarget 0 draws to the screen; a framebuffer id from the capture listener draws
     * offscreen. The filter is initialised lazily on first use. result must be non-null, which
     * onDrawFrame ensures before any call.
     */
    private void renderFrame(int externalTextureId, FaceDetectResult result, int width, int height, int renderTarget) {
        if (externalTextureId == -1 || filter == null) {
            return;
        }
        if (!filter.isInitialized()) {
            filter.init();
            setViewSize(width, height);
        }
        if (viewWidth != width || viewHeight != height) {
            setViewSize(width, height);
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        filter.setCvResult(result, viewWidth, viewHeight);
        effectEngine.setCVResult(result.cvResultHandle, result.cvFaceFittingResultHandle, result.imageWidth, result.imageHeight, ViewUtils.getRotation(1), 1f);
        effectEngine.setCVBitmap(result.frameCopy, result.imageWidth, result.imageHeight);
        // Passes time in seconds as a double, for example 1500 ms gives 1.5.
        effectEngine.drawFrame(externalTextureId, System.currentTimeMillis() / 1000.0, renderTarget, viewWidth, viewHeight);
    }

    private void postMessage(final int msg, final Object data) {
        // Throws NullPointerException if setGlSurfaceView has not run. Events run on the GL thread
        // in the order they were queued.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                dispatchMessage(msg, data);
            }
        });
    }

    private void dispatchMessage(int what, Object data) {
        // Each cast must match the type its setter posts, or it throws ClassCastException on the
        // GL thread.
        switch (what) {
            case MSG_RROCESS_PIC:
                loadEffect((EffectFilter) data);
                break;
            case MSG_SET_FACING:
                resetFaceDetectIfNeeded((Integer) data);
                break;
            case MSG_RESET_RENDER:
                resetRender();
                break;
            case MSG_SET_ROTATION:
                applyRotation((Rotation) data);
                break;
            case MSG_DETECTOR_CONFIG:
                handleFaceDetectResult((DetectConfig) data);
                break;
            case MSG_SET_ZOOM:
                applyFaceDeformation((Float) data);
                break;
            case MSG_SET_TIMESTAMP:
                removeEffect((Long) data);
                break;
            case MSG_NOTIFY_EFFECT_STATUS:
                notifyEffectStatus((EffectStatusListener) data);
                break;
            case MSG_SET_FACE_CHANGE_PERCENTAGE:
                applyPercentage((Pair) data);
                break;
            case MSG_ON_SURFACE_PAUSE_OR_DESTROY:
                // Releases the filter, image editing, engine, detector and GL resources, then
                // wakes any thread waiting on the data object.
                if (filter != null) {
                    filter.releaseNoGLESRes();
                    filter.destroy();
                }
                imageEditing.destroy();
                imageEditing = null;
                effectEngine.setIsVideoPicFromAlbum(false);
                effectEngine.destroyExternalEngine((Long) data);
                EffectEngineHelper.exitEngine("recycled gpu image render");
                faceDetector.destroy();
                GlResourceManager.getInstance().releaseAll();
                // notifyAll requires holding the monitor, hence the synchronized block.
                synchronized (data) {
                    data.notifyAll();
                }
                break;
        }
    }

    // Waits until this renderer can use the shared effect engine
    private void loadEngine() {
        // Loops with 10 ms sleeps. It enters the engine once it is not singly occupied, or stops
        // when this wrapper already owns it.
        Logger2.i(TAG, "load engine enter");
        EffectEngineHelper.EnterResult enterResult = new EffectEngineHelper.EnterResult();
        while (!engineLoaded) {
            if (!EffectEngineHelper.isSingleOccupied()) {
                EffectEngineHelper.enterEngine(effectEngine, enterResult, "recycled gpu image render");
                engineLoaded = true;
                break;
            }
            if (!EffectEngineHelper.ownsWrapper(effectEngine, enterResult)) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    // no-op
                }
                continue;
            }
            engineLoaded = true;
            break;
        }
        Logger2.i(TAG, "load engine leave");
    }


    private void applyPercentage(Pair labelAndValue){
        // Unchecked casts; a Pair whose members are not String and Float throws
        // ClassCastException.
        effectEngine.setPercentage((String) labelAndValue.first, (Float) labelAndValue.second);
    }

    private void notifyEffectStatus(EffectStatusListener listener) {
        listener.onStatusChanged(MiddlewareJni.getEffectStatus(middlewareHandle));
    }

    private void applyFaceDeformation(float percent) {
        // Only an effect of type 1 is kept as currentEffect, so other types get no deformation.
        if (currentEffect != null) {
            effectEngine.setFaceDeformationDegree(currentEffect.getPath(), percent);
        }
    }

    private void removeEffect(long effectId) {
        // Only this value unapplies the effect, notifies the listener and forgets currentEffect.
        if (effectId == -413L) {
            MiddlewareJni.unapplyEffect(middlewareHandle, 1);
            if (effectStatusListener != null) {
                effectStatusListener.onStatusChanged(MiddlewareJni.getEffectStatus(middlewareHandle));
            }
            currentEffect = null;
        }
    }

    private void applyRotation(Rotation data) {
        if (data == null) {
            return;
        }
        rotation = data;
        // The device orientation comes from ViewUtils.getRotation(1), not from the stored
        // rotation.
        effectEngine.setDeviceOrientation(ViewUtils.getRotation(1));
        if (filter != null) {
            filter.onPhoneDirection(1);
        }
    }

    private void loadEffect(EffectFilter filter) {
        // Type 1 effects are remembered for deformation and removal. String concatenation turns a
        // null path into "null".
        if (filter.getType() == 1) {
            currentEffect = filter;
        }
        AnalyticsManager.getInstance().getLogger().i("engine", "recycle render load effect" + Thread.currentThread().getId());
        MiddlewareJni.applyEffectWithCallback(middlewareHandle, "" + filter.getPath(), "params", filter.getType(), filter.getEffectID(), filter.getVersion());
        Logger2.i(TAG, "load effect " + filter.getPath());
        if (effectStatusListener != null) {
            effectStatusListener.onStatusChanged(MiddlewareJni.getEffectStatus(middlewareHandle));
        }
        effectEngine.setIsVideoPicFromAlbum(true);
    }

    private void resetRender() {
        // editedTexture set to -1 makes onDrawFrame fetch a frame again; the offscreen reader is
        // rebuilt on its next capture.
        if (editedTexture != -1) {
            editedTexture = -1;
        }
        offscreenRender.uninit();
    }

    public void setEffectTranslator(EffectTranslator filter) {
        // Set directly, not posted; renderFrame draws nothing until a filter is present.
        this.filter = filter;
    }

    public void requestRender() {
        // Needed in render-when-dirty mode, including to run queued captures.
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }
}
