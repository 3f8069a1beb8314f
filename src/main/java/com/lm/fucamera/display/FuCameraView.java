package com.lm.fucamera.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import com.lm.camerabase.view.OnSwapListener;
import com.lm.camerabase.view.RenderSurfaceView;
import com.lm.fucamera.filter2.FrameRender;

/**
 * The GL view the camera preview is drawn on. Its render core (FuImageCore) owns the renderer and
 * the camera controller.
 */
public class FuCameraView extends GLSurfaceView implements IFuCameraView, RenderSurfaceView {
    private final FuImageCore core;
    private IImageProvider.FaceDetectListener faceDetectListener;
    private OnSwapListener swapListener;

    public FuCameraView(Context context) {
        this(context, null);
    }

    public FuCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        core = new FuImageCore(context);
        core.bindSurfaceView(this);
    }

    @Override
    public FuImageCore getFuCameraCore() {
        return core;
    }

    @Override
    public void setFaceDetectListener(IImageProvider.FaceDetectListener listener) {
        faceDetectListener = listener;
    }

    public IImageProvider.FaceDetectListener getFaceDetectListener() {
        return faceDetectListener;
    }

    @Override
    public void setFrameRender(FrameRender render) {
        core.setFrameRender(render);
    }

    @Override
    public void release() {
        core.getBeautifier().requestRelease();
        core.uninit();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnSwapListener(OnSwapListener listener) {
        swapListener = listener;
    }

    @Override
    public void setFixedSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
}
