/*
 * Renders each camera frame to the display surface through a swappable FrameRender, and keeps a
 * second plain render sized to the surface. Render changes from other threads are queued by
 * setFrameRender and applied at the start of a later draw, but only after init has set state to 0
 * and before release sets it to 1. Each draw hands a preallocated face result to the incoming one,
 * optionally remaps face points, feeds the device direction to the render and draws the texture
 * with fixed texture and vertex buffers. Render requests and events are forwarded to the
 * ProcessorConfig given by setSurface.
 */
package com.lm.fucamera.display;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Pair;

import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceExtraInfo;
import com.lm.camerabase.detect.FaceFeature;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.gles.GlWrapper;
import com.lm.camerabase.trace.TraceEvent;
import com.lm.camerabase.trace.Tracer;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.DebugFlags;
import com.lm.camerabase.utils.viewport.ViewportSize;
import com.lm.fucamera.processor2.ProcessorHolder;
import com.lm.fucamera.display.coords.CoordsUtil;
import com.lm.fucamera.filter2.FrameRender;
import com.lm.fucamera.filter2.NormalFrameRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class DisplayRender implements RenderContext {
    private static final String TAG = "DisplayRender";
    /**
     * Event type for a pending FrameRender swap; it is the only type drainEvents acts on.
     */
    private static final int SET_RENDER = 2;
    /**
     * Number of face and feature slots preallocated in initFaceResult.
     */
    private static final int MAX_FACE_COUNT = 5;

    private ProcessorConfig surface;
    /**
     * Both render fields are volatile so that readers on other threads see the latest assignment
     * from applyFrameRender or setSurfaceSize.
     */
    private volatile FrameRender frameRender;
    private volatile FrameRender secondaryFrameRender;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private Point surfaceSize;
    private FaceDetectResult mFaceDetectResult;
    /**
     * Holds -1 before init, 0 while active and 1 after release; drainEvents applies events only
     * while it is 0.
     */
    private int state = -1;

    private ViewportSize sizeHolder = null;

    /**
     * Selects which render getActiveFrameRender returns; true picks frameRender.
     */
    private boolean usePrimaryRender = true;
    /**
     * Face point remapping in doRender runs only when this is 1.
     */
    private int faceMode = 0;

    /**
     * Each queue is guarded by its own monitor; frameEvents is drained before the frame is drawn
     * and postEvents after it.
     */
    private final Queue<Pair<Integer, Object>> frameEvents = new LinkedList<>();
    private final Queue<Pair<Integer, Object>> postEvents = new LinkedList<>();

    /**
     * Direct, native-order buffer with 4 bytes per float, because GL vertex attribute pointers
     * need memory outside the Java heap.
     */
    private final FloatBuffer textureBuffer = ByteBuffer.allocateDirect(DebugFlags.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer vertexBuffer;

    private DirectionDetector rotation;

    public DisplayRender() {
        // The position is reset to 0 after put; otherwise GL would read from the end of the
        // buffer.
        textureBuffer.put(DebugFlags.TEXTURE_COORDS).position(0);

        float[] vertexCoords = CoordsUtil.getVertexCoords(Rotation.NORMAL, false, true);

        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);

        // Source of the device direction that is passed to the render each frame; doRender skips
        // it when it is null.
        rotation = ProcessorHolder.get(AppContextProvider.getContext());

        initFaceResult();

        state = -1;
    }

    /**
     * Appends an event. A new SET_RENDER first removes every pending SET_RENDER, so if three
     * renders are set between frames, only the last is applied.
     */
    private void enqueueEvent(int type, Object event) {
        Pair<Integer, Object> p = new Pair<>(type, event);
        synchronized (frameEvents) {
            if (SET_RENDER == type) {
                Iterator<Pair<Integer, Object>> iterator = frameEvents.iterator();
                while (iterator.hasNext()) {
                    Pair<Integer, Object> e = iterator.next();
                    if (e != null && (e.first == type)) {
                        iterator.remove();
                    }
                }
            }
            frameEvents.add(p);
        }
    }

    /**
     * Takes a snapshot under the lock and clears the queue, so setters are not blocked while
     * renders initialise; the SET_RENDER events are then applied in order.
     */
    private void drainEvents(Queue<Pair<Integer, Object>> events) {
        Queue<Pair<Integer, Object>> handles = null;
        synchronized (events) {
            if (!events.isEmpty()) {
                handles = new LinkedList<>(events);
                events.clear();
            }
        }
        if (handles != null) {
            // Stops as soon as state is not 0; events still in the local copy are discarded with
            // it, since the queue was already cleared.
            while (!handles.isEmpty() && state == 0) {
                Pair<Integer, Object> event = handles.poll();
                if (event.first == SET_RENDER) {
                    applyFrameRender((FrameRender) event.second);
                }
            }
        }
    }

    /**
     * Makes receipt the current render on the drawing thread. A different previous render is
     * released and destroyed first, null installs a new NormalFrameRender, and passing the current
     * non-null render does nothing.
     */
    private void applyFrameRender(FrameRender receipt) {
        if (frameRender != null && receipt != frameRender) {
            frameRender.releaseNoGLESRes();
            frameRender.destroy();
        }
        // This is also true for null, so setting null always replaces the current render with a
        // fresh NormalFrameRender.
        if (receipt != frameRender || receipt == null) {
            frameRender = receipt;
            if (frameRender == null) {
                frameRender = new NormalFrameRender();
            }
            // The new render gets the NORMAL scene, is initialised and is sized to the current
            // surface before its first draw; if the size is still 0x0, a later setSurfaceSize
            // resizes it.
            frameRender.onSceneUpdated("NORMAL");
            frameRender.init();
            frameRender.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
        }
    }

    @Override
    public void init() {
        // Enables drainEvents; SET_RENDER events queued earlier wait until the first draw after
        // this call.
        state = 0;
    }

    @Override
    public void setSurface(ProcessorConfig surface) {
        this.surface = surface;
    }

    @Override
    public ProcessorConfig getSurface() {
        return surface;
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Repeating the same size does nothing. A new size rebuilds the secondary render and
        // resizes the primary one, so 720x1280 given twice leaves both renders untouched the
        // second time.
        if (mSurfaceWidth != width || mSurfaceHeight != height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            // A new Point is created, so callers still holding the old one keep the old size.
            surfaceSize = new Point(mSurfaceWidth, mSurfaceHeight);

            if (secondaryFrameRender != null) {
                secondaryFrameRender.releaseNoGLESRes();
                secondaryFrameRender.destroy();
            }

            secondaryFrameRender = new NormalFrameRender();
            secondaryFrameRender.init();
            secondaryFrameRender.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);

            if (frameRender != null) {
                frameRender.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
            }
        }
    }

    @Override
    public void setFrameRender(FrameRender render) {
        // Returns early when render is already the one in use; otherwise the swap is deferred to
        // the next draw.
        if (render == frameRender) {
            return;
        }
        enqueueEvent(SET_RENDER, render);
    }

    @Override
    public void setFaceMode(int mode) {
        this.faceMode = mode;
    }

    // Scales every face point to 65% and shifts it by 17.5% of the surface size.
    private void applyFaceTransform(FaceDetectResult result, int width, int height, boolean correct) {
        // With correct set, a result is remapped at most once, as tracked by its adjusted flag;
        // without it, every call remaps again, so calling twice on the same points compounds the
        // scaling.
        if (correct) {
            if (result.adjusted) {
                return;
            }
            result.adjusted = true;
        }
        // Offsets are truncated to whole pixels. For width 720, 720*0.175 gives 126, so a point at
        // x=100 moves to 100*0.65+126=191.
        int offsetX = (int) (width * 0.175f);
        int offsetY = (int) (height * 0.175f);
        // Walks every slot of faces, not just faceCount of them, so every slot needs non-null
        // point arrays.
        for (int i = 0; i < result.faces.length; i++) {
            for (PointF p : result.faces[i].getPoints()) {
                p.x = (float) (p.x * 0.65 + offsetX);
                p.y = (float) (p.y * 0.65 + offsetY);
            }
            PointF[] leftBrow = result.faces[i].leftBrow;
            PointF[] rightBrow = result.faces[i].rightBrow;

            PointF[] leftEye = result.faces[i].leftEye;
            PointF[] rightEye = result.faces[i].rightEye;

            PointF[] mouth = result.faces[i].mouth;

            // Assumes each brow array holds at least 13 points, each eye 22 and the mouth 64;
            // shorter arrays throw ArrayIndexOutOfBoundsException.
            for (int k = 0; k < 13; k++) {
                leftBrow[k].x = (float) (leftBrow[k].x * 0.65 + offsetX);
                leftBrow[k].y = (float) (leftBrow[k].y * 0.65 + offsetY);

                rightBrow[k].x = (float) (rightBrow[k].x * 0.65 + offsetX);
                rightBrow[k].y = (float) (rightBrow[k].y * 0.65 + offsetY);
            }

            for (int k = 0; k < 22; k++) {
                leftEye[k].x = (float) (leftEye[k].x * 0.65 + offsetX);
                leftEye[k].y = (float) (leftEye[k].y * 0.65 + offsetY);

                rightEye[k].x = (float) (rightEye[k].x * 0.65 + offsetX);
                rightEye[k].y = (float) (rightEye[k].y * 0.65 + offsetY);
            }

            for (int k = 0; k < 64; k++) {
                mouth[k].x = (float) (mouth[k].x * 0.65 + offsetX);
                mouth[k].y = (float) (mouth[k].y * 0.65 + offsetY);
            }
        }
    }

    @Override
    public boolean draw(int texture, int rotationMode, FaceDetectResult result) {
        // Brackets all of the frame's work with two trace records.
        Tracer.getInstance().getConfig().record(TraceEvent.obtain(26));
        // Passes the reusable mFaceDetectResult and the surface size to update; the frame is then
        // drawn from mFaceDetectResult, not from the argument.
        result.update(mFaceDetectResult, mSurfaceWidth, mSurfaceHeight);
        // Pending render swaps are applied before drawing, so a render set between frames is used
        // in this frame.
        drainEvents(frameEvents);
        // The viewport covers the whole surface at the size last given to setSurfaceSize.
        GlWrapper.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        // isRecording is false here, so with faceMode 1 the face points are remapped on every
        // frame rather than once per result.
        doRender(texture, rotationMode, mFaceDetectResult, mSurfaceWidth, mSurfaceHeight, "NORMAL", false);
        drainEvents(postEvents);
        Tracer.getInstance().getConfig().record(TraceEvent.obtain(27));
        // Always reports success, even when doRender logged a missing render and drew nothing.
        return true;
    }

    private void doRender(int texture, int rotationMode, FaceDetectResult faceDetectResult, int width, int height, String sceneFit, boolean isRecording) {
        // Reads the volatile field once so that one instance is used for the whole frame.
        FrameRender frameRender = getActiveFrameRender();
        if (frameRender == null) {
            LogUtils.e(TAG, "doRender mFrameRender is null!");
            return;
        }

        if (faceDetectResult != null && faceDetectResult.faceCount > 0 && 1 == faceMode) {
            applyFaceTransform(faceDetectResult, width, height, isRecording);
        }

        if (rotation != null) {
            // The device direction is refreshed every frame before prepareScene.
            frameRender.setInputIndex(rotation.getDirection());
        }

        // The scene is prepared with the face data and size, then the texture is drawn with the
        // fixed texture and vertex buffers.
        frameRender.prepareScene(faceDetectResult, width, height);
        frameRender.draw(texture, rotationMode, textureBuffer, vertexBuffer);
    }

    @Override
    public FrameRender getActiveFrameRender() {
        return usePrimaryRender ? frameRender : secondaryFrameRender;
    }

    @Override
    public void queueEvent(Runnable event) {
        // Silently drops the event when no surface is set or the event is null.
        if (surface != null && event != null)
            surface.queueEvent(event);
    }

    @Override
    public void requestRender() {
        // Needs setSurface to have been called first.
        surface.requestRender();
    }

    @Override
    public void requestRenderOnSurface() {
        surface.requestRender();
    }

    @Override
    public void pause() {
        // Only the active render is paused; the other one is left as it is.
        FrameRender render = getActiveFrameRender();
        if (render != null) {
            render.pause();
        }
    }

    @Override
    public void resume() {
        FrameRender render = getActiveFrameRender();
        if (render != null) {
            render.resume();
        }
    }

    @Override
    public void release() {
        LogUtils.i(TAG, "release all, tid: " + Thread.currentThread().getId());
        // Both renders are destroyed but the fields keep their references; state 1 stops
        // drainEvents from applying further swaps.
        if (frameRender != null) {
            frameRender.releaseNoGLESRes();
            frameRender.destroy();
        }
        if (secondaryFrameRender != null) {
            secondaryFrameRender.releaseNoGLESRes();
            secondaryFrameRender.destroy();
        }

        state = 1;
    }

    @Override
    public Point getSurfaceSize() {
        return surfaceSize;
    }

    @Override
    public ViewportSize getViewport() {
        // A single instance is reused, so every caller gets the same object and each call
        // overwrites its width and height.
        if (sizeHolder == null) {
            sizeHolder = new ViewportSize();
        }
        sizeHolder.width = mSurfaceWidth;
        sizeHolder.height = mSurfaceHeight;
        return sizeHolder;
    }

    /**
     * Preallocates MAX_FACE_COUNT non-null faces and features plus the extra info, so update and
     * applyFaceTransform can index any slot without null checks.
     */
    private void initFaceResult() {
        mFaceDetectResult = new FaceDetectResult();
        mFaceDetectResult.extra = new FaceExtraInfo();
        mFaceDetectResult.faces = new FaceInfo[MAX_FACE_COUNT];
        for (int i = 0; i < MAX_FACE_COUNT; i++) {
            mFaceDetectResult.faces[i] = new FaceInfo();
        }
        mFaceDetectResult.features = new FaceFeature[MAX_FACE_COUNT];
        for (int i = 0; i < MAX_FACE_COUNT; i++) {
            mFaceDetectResult.features[i] = new FaceFeature();
        }
    }
}
