/*
 * Event listener that resumes a weakly held camera fragment, but only while that fragment reports
 * it is paused.
 */
package com.lemon.faceu.plugin.camera.basic;

import com.lemon.faceu.common.events.ReqResumeCameraEvent;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;

import java.lang.ref.WeakReference;

/**
 * 摄像相关
 */
public class RequestResumeCameraListener implements EventListener {

    private WeakReference<CuteCameraFragment> cameraRef;

    public RequestResumeCameraListener(CuteCameraFragment camera) {
        cameraRef = new WeakReference<>(camera);
    }

    @Override
    public void onEvent(Event event) {
        CuteCameraFragment fragment = cameraRef.get();
        // Fragments that are not paused are skipped, so repeated events do not resume the camera
        // twice.
        if (fragment == null || !fragment.cameraPaused) {
            return;
        }
        fragment.resumeCamera();
        // For a ReqResumeCameraEvent whose forceResume is true, the effect engine's audio is
        // switched off after the resume. Any other event only resumes.
        if (event instanceof ReqResumeCameraEvent) {
            boolean pauseAudio = ((ReqResumeCameraEvent) event).forceResume;
            Logger2.i("RequestResumeCameraListener", "RequestResumeCameraListener call, pauseAudio: " + pauseAudio);
            if (pauseAudio) {
                fragment.effectEngine.setAudioEnabled(false);
            }
        }
    }
}
