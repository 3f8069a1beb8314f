package com.lm.fucamera.display;

import com.lm.camerabase.detect.FaceDetectResult;

/**
 * Frames of the back camera: drawn as they come. Face detection finds faces into the result the
 * render core reads (none, when detection gives none).
 */
public class BackImageProvider implements IImageProvider {
    protected ProviderListener providerListener;
    protected DisplayFeatures features = new DisplayFeatures();
    protected String detectFlags = "";
    protected int faceCount = 1;
    protected final FaceDetectResult faceDetectResult = new FaceDetectResult();

    @Override
    public void setProviderListener(ProviderListener listener) {
        providerListener = listener;
    }

    @Override
    public void setFeatures(DisplayFeatures features) {
        this.features = features;
    }

    @Override
    public void setDetectFlags(String detectFlags) {
        this.detectFlags = detectFlags;
    }

    @Override
    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    @Override
    public FaceDetectResult getFaceDetectResult() {
        return faceDetectResult;
    }

    /** Whether frames are mirrored when drawn. */
    public boolean isMirrored() {
        return false;
    }
}
