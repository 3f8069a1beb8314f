package com.lm.fucamera.display;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.lm.camerabase.app.RenderStats;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.fucamera.callback.FrameCallback;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.recorder.VideoRecorderListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface's renderer: on each frame it takes the camera's newest picture into the texture,
 * has the render context draw it with the faces the provider found, then hands the frame to the
 * recorder and the listeners.
 */
public class FrameDispatcher implements GLSurfaceView.Renderer, OnSwapListener {
    private static final String TAG = "FrameDispatcher";

    private final IImageProvider imageProvider;
    private final RenderContext<?> renderer;
    private final RenderStats stats;
    private volatile CameraBase camera;
    private SurfaceTexture surfaceTexture;
    private int textureId = -1;
    private boolean useGlEs3;
    private volatile FrameListener frameListener;
    private volatile VideoRecorderListener recorderListener;
    private volatile FrameCallback frameCallback;

    public FrameDispatcher(IImageProvider imageProvider, RenderContext<?> renderer, RenderStats stats) {
        this.imageProvider = imageProvider;
        this.renderer = renderer;
        this.stats = stats;
    }

    public void setUseGlEs3(boolean useGlEs3) {
        this.useGlEs3 = useGlEs3;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setRecorderListener(VideoRecorderListener listener) {
        recorderListener = listener;
        if (listener != null) {
            listener.startRecord();
            if (frameListener != null) {
                frameListener.onRecordingStart();
            }
        }
    }

    public void stopRecord() {
        VideoRecorderListener listener = recorderListener;
        recorderListener = null;
        if (listener != null) {
            listener.stopRecord();
            listener.release();
            if (frameListener != null) {
                frameListener.onRecordingStop();
            }
        }
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public void setCamera(CameraBase camera) {
        this.camera = camera;
        surfaceTexture = null;
        renderer.requestRender();
    }

    public CameraBase getCamera() {
        return camera;
    }

    public IImageProvider getImageProvider() {
        return imageProvider;
    }

    public RenderContext<?> getRenderContext() {
        return renderer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.init();
        if (frameListener != null) {
            frameListener.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        renderer.setSurfaceSize(width, height);
        VideoRecorderListener listener = recorderListener;
        if (listener != null) {
            listener.onOutputSizeChanged(width, height);
        }
        if (frameListener != null) {
            frameListener.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        CameraBase current = camera;
        if (current == null) {
            return;
        }
        if (surfaceTexture == null) {
            if (textureId == -1) {
                textureId = OpenGlUtils.createOesTexture();
            }
            surfaceTexture = current.attachToGlContext(textureId);
            if (surfaceTexture == null) {
                return;
            }
        }
        surfaceTexture.updateTexImage();
        long timestamp = surfaceTexture.getTimestamp();
        renderer.draw(textureId, current.getDisplayRotation() / 90, imageProvider.getFaceDetectResult());
        stats.onFrameDrawn();
        if (frameListener != null) {
            frameListener.onDrawFrame(gl);
        }
        VideoRecorderListener listener = recorderListener;
        if (listener != null) {
            listener.onFrameAvailable(textureId, timestamp, CameraBase.FRONT_CAMERA);
        }
        if (frameCallback != null) {
            frameCallback.onFrameDrawn(timestamp);
        }
    }

    @Override
    public void onSwap() {
    }

    /** Drops queued GL events. */
    public void clear() {
        LogUtils.i(TAG, "clear events");
    }

    public void release() {
        stopRecord();
        renderer.release();
        if (frameListener != null) {
            frameListener.onDestroy();
        }
        CameraBase current = camera;
        camera = null;
        if (current != null) {
            current.requestRelease();
        }
    }
}
