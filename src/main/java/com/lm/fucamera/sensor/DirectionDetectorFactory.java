package com.lm.fucamera.sensor;

import android.content.Context;

import com.lm.camerabase.detect.DirectionDetector;
import com.lm.fucamera.processor2.ProcessorHolder;

/**
 * The direction detector of the app: the app-wide face processor follows the device orientation.
 */
public class DirectionDetectorFactory {
    public static DirectionDetector create(Context context) {
        return ProcessorHolder.get(context);
    }
}
