/*
 * Event listener that asks the camera fragment's image core to render a new frame. It holds the
 * fragment weakly so the listener does not keep it alive.
 */
package com.lemon.faceu.plugin.camera.basic;

import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;
import com.lm.fucamera.display.FuImageCore;

import java.lang.ref.WeakReference;

/**
 * 渲染相关
 */
public class RequestRenderListener implements EventListener {

    private WeakReference<CuteCameraFragment> cameraRef;

    public RequestRenderListener(CuteCameraFragment camera) {
        cameraRef = new WeakReference<>(camera);
    }

    @Override
    public void onEvent(Event event) {
        CuteCameraFragment camera = cameraRef.get();
        // The fragment may have been collected or its camera view already released; in either case
        // the event is dropped.
        if (camera == null || camera.fuCameraView == null) {
            return;
        }
        FuImageCore core = camera.fuCameraView.getFuCameraCore();
        if (core != null) {
            core.requestRender();
        }
    }
}
