/*
 * Flips a view between 0 and 180 degrees as the device turns. startOrientationListening registers
 * a sensor listener that converts the raw orientation into degrees relative to the camera sensor.
 * Entering 135–225 flips the view, returning to 0–45 or 315–360 flips it back, and mIsFlipped
 * tracks the state. The rotation runs as a 200 ms animation or instantly, and the RotationListener
 * hears the final angle.
 */
package com.lemon.faceu.core.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.View;

import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lm.camerabase.utils.CameraOrientationUtils;

import java.lang.ref.WeakReference;

/**
 * 根据设备方向将 view 在 0 度和 180 度之间翻转的辅助类
 */
public class ViewRotationHelper {
    /**
     * The view is held weakly, so the helper never keeps it alive; once the view is collected,
     * rotation requests return without notifying.
     */
    private final WeakReference<View> targetView;
    private final boolean animateRotation;

    private boolean mIsFlipped;
    private ObjectAnimator rotationAnimator;

    private OrientationEventListener orientationListener;
    private RotationListener rotationListener;

    public ViewRotationHelper(View targetView, boolean animateRotation) {
        this.targetView = new WeakReference<>(targetView);
        this.animateRotation = animateRotation;
    }

    public void startOrientationListening(Context context) {
        // Listening starts only when the feature config allows it and no listener exists yet. If
        // the sensor cannot detect orientation, the listener is kept but never enabled, so later
        // calls do not retry until stopOrientationListening clears it.
        if (SvrDeviceInfo.featureConfig.supportOrientationRotate() && orientationListener == null) {
            orientationListener = new OrientationListener(context);
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    public void stopOrientationListening() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    private void animateRotation(final float fromRotation, final float toRotation) {
        final View target = targetView.get();
        if (target == null) {
            return;
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // Without animation, the rotation is set directly and the listener is notified at once;
        // with animation, notification waits for onAnimationEnd.
        if (!animateRotation) {
            target.setRotation(toRotation);
            notifyRotation(toRotation);
            return;
        }
        rotationAnimator = ObjectAnimator.ofFloat(target,
                "rotation",
                fromRotation,
                toRotation)
                .setDuration(200);
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyRotation(toRotation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotationAnimator.start();
    }

    private void notifyRotation(float rotation) {
        if (rotationListener != null) {
            rotationListener.onRotationChanged(rotation);
        }
    }

    private class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }
        @Override
        public void onOrientationChanged(int newOrientation) {
            // Negative values mean the orientation is unknown, such as when the device lies flat,
            // and are ignored.
            if (newOrientation < 0) {
                return;
            }

            int rotation = getRotationDegrees(newOrientation, CameraOrientationUtils.getSensorOrientation(), CameraOrientationUtils.isFrontCamera());
            // The bands 45–135 and 225–315 change nothing, so small wobbles near a threshold do
            // not toggle the flip back and forth.
            if (rotation >= 135 && rotation <= 225 && !mIsFlipped) {
                animateRotation(0, 180);
                mIsFlipped = true;
            } else if (((rotation <= 45 && rotation >= 0 ) ||( rotation <= 360 && rotation >= 315)) && mIsFlipped) {
                animateRotation(180, 0);
                mIsFlipped = false;
            }
        }

        /**
         * Example: orientation 200 with sensor orientation 90 gives 110 for the front camera, and
         * 360 - 110 = 250 for the back camera. Adding 360 and taking % 360 keeps the result within
         * 0 to 359.
         */
        int getRotationDegrees(int orientation, int sensorOrientation, boolean isFaceFront) {
            int rotationDegrees;
            rotationDegrees = orientation;
            rotationDegrees -= sensorOrientation % 360;
            if (!isFaceFront) {
                rotationDegrees = 360 - rotationDegrees;
            }
            rotationDegrees += 360;
            rotationDegrees = rotationDegrees % 360;

            return rotationDegrees;
        }
    }

    public interface RotationListener {
        void onRotationChanged(float newRotation);
    }

    public void setRotationListener(RotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    public boolean isFlipped() {
        return mIsFlipped;
    }
}
