/*
 * Holds one FaceProcessor per process. It is created on the first get call with a non-null
 * context, from CameraConfig.FACE_TYPE and that context's application context.
 */
package com.lm.fucamera.processor2;

import android.content.Context;

import com.lm.camerabase.core.CameraConfig;
import com.lm.camerabase.detect.FaceProcessor;

/**
 * Lazily created, process-wide processor instance bound to the application context.
 */
public class ProcessorHolder {

    private ProcessorHolder() {
    }

    private static volatile FaceProcessor processorInstance;

    public static FaceProcessor get(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        // Double-checked locking: the volatile field makes other threads see the finished
        // instance. Later calls use their context only for the null check and return the first
        // instance.
        if (processorInstance == null) {
            synchronized (ProcessorHolder.class) {
                if (processorInstance == null) {
                    processorInstance = new FaceProcessor(CameraConfig.FACE_TYPE, appContext);
                }
            }
        }
        return processorInstance;
    }
}
