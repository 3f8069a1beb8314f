/*
 * Sets up and drives a camera preview rendered with OpenGL ES 2.0. The constructor picks a front
 * or back image provider from CameraApi.FRONT_CAMERA, builds a DisplayRender and a FrameDispatcher
 * that joins the provider, the render and the stats, and queues a NormalFrameRender.
 * bindSurfaceView then makes the dispatcher the view's renderer in render-on-demand mode and gives
 * the render a ProcessorConfig that forwards render requests and events to the view. The surface
 * buffer is sized from the preview size and the view size after the first layout, and again on
 * each setPreviewSize or setKeepAspect call. Most other public methods pass settings through to
 * the provider, the dispatcher or the render.
 */
package com.lm.fucamera.display;

import static android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import com.lm.camerabase.app.RenderStats;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.transition.RatioTransition;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.camerabase.view.RenderSurfaceView;
import com.lm.fucamera.beautify.BeautifyController;
import com.lm.fucamera.callback.FrameCallback;
import com.lm.fucamera.camera.CameraApi;
import com.lm.fucamera.recorder.VideoRecorderListener;
import com.lm.fucamera.filter2.FrameRender;
import com.lm.fucamera.filter2.NormalFrameRender;

public class FuImageCore {
    private static final String TAG = "FuImageCore";

    /**
     * Null until bindSurfaceView; requestRender and updateSurfaceSize check for this.
     */
    protected RenderSurfaceView surfaceView;
    protected final RenderContext<ProcessorConfig> renderer;
    protected final FrameDispatcher dispatcher;
    protected IImageProvider imageProvider;

    /**
     * When true, the surface size is changed only if the view is larger than the preview in width
     * or height.
     */
    private boolean keepAspect = true;

    /**
     * Default preview size, used until setPreviewSize gives a positive width and height.
     */
    protected int previewWidth = 720;
    protected int previewHeight = 1280;
    protected BeautifyController beautifier;

    protected RenderStats stats = new RenderStats();
    private int pictureType;
    /**
     * Volatile so that a thread reading getRatioTransition sees the latest transition set from
     * another thread.
     */
    private volatile RatioTransition ratioTransition;
    /**
     * Handler on the main looper, used to report transition ends on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One-shot listener: it removes itself on the first layout pass, when the view has real
     * dimensions, and then sizes the surface.
     */
    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            surfaceView.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            updateSurfaceSize();
        }
    }

    FuImageCore(Context context) {
        this(context, false);
    }

    FuImageCore(Context context, boolean useTwoPIP) {
        // Fails before any objects are built when the device reports less than ES 2.0.
        if (!isGlEs2Supported(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        // The provider is fixed at construction from the static flag; a later change to the flag
        // does not swap providers.
        if (CameraApi.FRONT_CAMERA) {
            imageProvider = new FrontImageProvider();
        } else {
            imageProvider = new BackImageProvider();
        }

        renderer = new DisplayRender();
        dispatcher = new FrameDispatcher(imageProvider, renderer, stats);
        // ES 3 support only switches the dispatcher's mode; bindSurfaceView still requests a
        // version 2 EGL context.
        boolean useGlEs3 = isGlEs3Supported(context);
        dispatcher.setUseGlEs3(useGlEs3);

        // Queued as a SET_RENDER event, it takes effect on the first draw after the render's init.
        renderer.setFrameRender(new NormalFrameRender());
        logBuildConfig();
    }

    /**
     * Created on first use and then reused; captureImage also goes through here.
     */
    public BeautifyController getBeautifier() {
        if (beautifier == null) {
            beautifier = new BeautifyController(dispatcher);
        }
        return beautifier;
    }

    public void setFrameListener(FrameListener listener) {
        dispatcher.setFrameListener(listener);
    }

    private boolean isGlEs2Supported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0 and
        // 0x30000 means 3.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    protected boolean isGlEs3Supported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        return configurationInfo.reqGlEsVersion >= 0x30000;
    }

    public void bindSurfaceView(RenderSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        // Asks for an ES 2 context with 8 bits per RGBA channel, a 16-bit depth buffer and no
        // stencil.
        this.surfaceView.setEGLContextClientVersion(2);
        this.surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.surfaceView.setRenderer(dispatcher);
        // In this mode frames are drawn only on requestRender, so a setting change shows only
        // after a render request.
        this.surfaceView.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.surfaceView.requestRender();

        // Adapter through which DisplayRender's render requests, queued events and mode changes
        // reach this view.
        ProcessorConfig config = new ProcessorConfig() {

            @Override
            public void requestRender() {
                FuImageCore.this.surfaceView.requestRender();
            }

            @Override
            public void queueEvent(Runnable event) {
                FuImageCore.this.surfaceView.queueEvent(event);
            }

            @Override
            public void setMode(int mode) {
                FuImageCore.this.surfaceView.setRenderMode(mode);
            }

            @Override
            public void setOnSwapListener(OnSwapListener listener) {
                surfaceView.setOnSwapListener(listener);
            }
        };
        // Registers the dispatcher for swap notifications from the view.
        config.setOnSwapListener(dispatcher);
        renderer.setSurface(config);

        // Surface sizing waits for layout, because the view's width and height are 0 before it.
        this.surfaceView.getView().getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }

    public void setPreviewSize(int width, int height) {
        // Non-positive sizes are ignored and the previous preview size is kept.
        if (width > 0 && height > 0) {
            previewWidth = width;
            previewHeight = height;

            updateSurfaceSize();
        }
    }

    public void updateSurfaceSize() {
        if (surfaceView == null) {
            return;
        }
        int viewWidth = surfaceView.getView().getWidth();
        int viewHeight = surfaceView.getView().getHeight();
        // Leaves the buffer size alone unless aspect keeping is off or the view exceeds the
        // preview in width or height.
        if (!keepAspect || viewWidth > previewWidth || viewHeight > previewHeight) {
            // A view dimension of 0 or less, as before layout, falls back to the preview's, which
            // pulls the ratio toward the content ratio.
            float viewAspectRatio = (viewWidth <= 0 ? previewWidth : viewWidth) * 1.0f / (viewHeight <= 0 ? previewHeight : viewHeight);
            float contentAspectRatio = (previewWidth * 1.0f) / previewHeight;
            int width, height;
            // Fits the view's aspect ratio inside the preview size. For preview 720x1280 and view
            // 1080x2340, the ratios are 0.5625 and about 0.4615, so the height stays 1280 and the
            // width becomes (int)(1280*0.4615)=590, giving 590x1280.
            if (viewAspectRatio > contentAspectRatio) {
                width = previewWidth;
                // The view is wider than the content, so the preview width is kept and the height
                // shrinks.
                height = (int) (previewWidth / viewAspectRatio);
            } else if (viewAspectRatio < contentAspectRatio) {
                height = previewHeight;
                width = (int) (previewHeight * viewAspectRatio);
            } else {
                width = previewWidth;
                height = previewHeight;
            }
            surfaceView.setFixedSize(width, height);
        }
    }

    public void setProviderListener(IImageProvider.ProviderListener listener) {
        imageProvider.setProviderListener(listener);
    }

    public void setEffectListener(VideoRecorderListener listener) {
        dispatcher.setRecorderListener(listener);
    }

    public void setFeatures(DisplayFeatures features) {
        imageProvider.setFeatures(features);
    }

    public void stopRecord() {
        dispatcher.stopRecord();
    }

    public void setDetectFlags(String detectFlags) {
        if (imageProvider != null) {
            imageProvider.setDetectFlags(detectFlags);
        }
    }

    public Point getSurfaceSize() {
        return renderer.getSurfaceSize();
    }

    public void setFaceCount(int faceCount) {
        imageProvider.setFaceCount(faceCount);
    }

    public void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * A frame is requested so that in render-on-demand mode the queued swap is applied and shown.
     */
    public void setFrameRender(FrameRender render) {
        renderer.setFrameRender(render);
        requestRender();
    }

    public void setFaceMode(int mode) {
        renderer.setFaceMode(mode);
    }

    /**
     * Releases only the dispatcher; the view binding and the provider are left in place.
     */
    public void uninit() {
        LogUtils.i(TAG, "uninit all, surfaceView: " + surfaceView);
        if (dispatcher != null) {
            dispatcher.release();
        }
    }

    @Deprecated
    public void setProviderListener(IImageProvider.ProviderCallback listener) {
    }

    public void clearEvents() {
        dispatcher.clear();
    }

    public void setFrameCallback(FrameCallback listener) {
        dispatcher.setFrameCallback(listener);
    }

    public RenderStats getStats() {
        return stats;
    }

    /**
     * Writes fixed build fields for four modules as a single info log entry, built up in one
     * StringBuilder.
     */
    private void logBuildConfig() {
        StringBuilder sb = new StringBuilder();
        sb.append("**************************FuCamera BuildConfig begin**************************\n");
        sb.append("camerabase:\n");
        sb.append("[branch      ] ").append("develop").append("\n").
                append("[revision    ] ").append("949").append("\n").
                append("[commitId    ] ").append("5853c5b91a514977eb909241e052034138b186aa").append("\n").
                append("[time        ] ").append("2019/07/29 14:06:53.675").append("\n").
                append("[versionName ] ").append("5.2.0.7");

        sb.append("\n\n");
        sb.append("fucv:\n");
        sb.append("[branch      ] ").append("develop").append("\n").
                append("[revision    ] ").append("949").append("\n").
                append("[commitId    ] ").append("5853c5b91a514977eb909241e052034138b186aa").append("\n").
                append("[time        ] ").append("2019/07/29 14:06:53.717").append("\n").
                append("[versionName ] ").append("5.2.0.7");


        sb.append("\n\n");
        sb.append("cvlib:\n");
        sb.append("[branch      ] ").append("feature/android_dev").append("\n").
                append("[revision    ] ").append("262").append("\n").
                append("[commitId    ] ").append("959009139d6230896629242383587be918e1ba2c").append("\n").
                append("[time        ] ").append("2019/07/29 10:23:23.436").append("\n").
                append("[versionName ] ").append("5.2.0.2");

        sb.append("\n\n");
        sb.append("fucamera:\n");
        sb.append("[branch      ] ").append("develop").append("\n").
                append("[revision    ] ").append("949").append("\n").
                append("[commitId    ] ").append("5853c5b91a514977eb909241e052034138b186aa").append("\n").
                append("[time        ] ").append("2019/07/29 14:06:53.624").append("\n").
                append("[versionName ] ").append("5.2.0.7").append("\n");

        sb.append("**************************FuCamera BuildConfig end**************************\n");
        LogUtils.i("FuCamera_BuildConfig", sb.toString());
    }

    public void setPictureType(int pictureType) {
        this.pictureType = pictureType;
    }

    public int getPictureType() {
        return pictureType;
    }

    /**
     * Changes the shown preview area; the transition's listener is told on the main thread once
     * the new area is set.
     */
    public void startRatioTransition(final RatioTransition transition) {
        // Stored before the render request, so a frame drawn after it can read the transition
        // through getRatioTransition.
        ratioTransition = transition;
        requestRender();
        // Posted to the main looper right after the render request, so the listener code runs on
        // the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A transition without a listener is still stored and rendered; only the callback
                // is skipped.
                if (transition.listener != null) {
                    transition.listener.onTransitionEnd();
                }
            }
        });
    }

    public RatioTransition getRatioTransition() {
        return ratioTransition;
    }

    /** Takes one picture of the whole view and hands it to the callback. */
    public void captureImage(final IImageProvider.SimpleImageCallback callback) {
        captureImage(null, callback);
    }

    /** Takes one picture of what the view shows, cropped to the region (null: whole), and hands it to the callback. */
    public void captureImage(RegionProvider regionProvider, final IImageProvider.SimpleImageCallback callback) {
        // Front-camera captures carry FLAG_FRONT. The capture runs through the beautifier, which
        // is created here if needed, and the face result given to onCaptured is dropped.
        getBeautifier().applyCaptureAction(new CaptureAction(CameraApi.FRONT_CAMERA ? CaptureAction.FLAG_FRONT : 0, regionProvider,
                new RenderContext.OnCaptureListener() {
                    @Override
                    public void onCaptured(CapturedBitmap bitmap, FaceDetectResult faceDetectResult) {
                        callback.onImageCaptured(bitmap);
                    }
                }));
    }

    public void setKeepAspect(boolean keepAspect) {
        // Takes effect at once by resizing the surface under the new rule.
        this.keepAspect = keepAspect;
        updateSurfaceSize();
    }
}
