package com.lm.fucamera.display;

import com.lm.camerabase.detect.FaceDetectResult;

/**
 * The source of the frames the render core draws (the camera, front or back), with its face
 * detection settings.
 */
public interface IImageProvider {
    void setProviderListener(ProviderListener listener);

    void setFeatures(DisplayFeatures features);

    void setDetectFlags(String detectFlags);

    void setFaceCount(int faceCount);

    /** Faces found in the frame about to be drawn. */
    FaceDetectResult getFaceDetectResult();

    interface ProviderListener {
        void onFrameAvailable();
    }

    @Deprecated
    interface ProviderCallback {
    }

    /** Told what face detection found; every hook is optional. */
    interface FaceDetectListener {
        default void onFaceDetected(FaceDetectResult result) {
        }
    }

    /** Gets one picture of what the provider shows; every hook is optional. */
    interface SimpleImageCallback {
        default void onImageCaptured(CapturedBitmap bitmap) {
        }
    }

    /** One frame handed along a processor chain. */
    class FrameInfo {
        public int textureId;
        public int width;
        public int height;
        public long timestampNs;
    }
}
