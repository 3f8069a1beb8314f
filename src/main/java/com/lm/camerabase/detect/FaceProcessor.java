package com.lm.camerabase.detect;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * The app-wide face processor of the given face model type. It follows the device orientation
 * (which way the phone is held) for the renderer and the detector.
 */
public class FaceProcessor implements DirectionDetector {
    private final int faceType;
    private volatile int direction;
    private final OrientationEventListener listener;

    public FaceProcessor(int faceType, Context context) {
        this.faceType = faceType;
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    direction = ((orientation + 45) / 90) % 4;
                }
            }
        };
        start();
    }

    @Override
    public void start() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    @Override
    public void stop() {
        listener.disable();
    }

    public int getFaceType() {
        return faceType;
    }

    @Override
    public int getDirection() {
        return direction;
    }
}
