package com.lm.camerabase.event;

public interface CameraEventListener {
    void onEvent(CameraEvent event);
}
