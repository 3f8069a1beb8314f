package com.lm.fucamera.display;

import com.lm.fucamera.filter2.FrameRender;

/**
 * The camera view as fragments use it: its render core and the GL thread's queue.
 */
public interface IFuCameraView {
    FuImageCore getFuCameraCore();

    void setFaceDetectListener(IImageProvider.FaceDetectListener listener);

    void setFrameRender(FrameRender render);

    void queueEvent(Runnable event);

    void onPause();

    void onResume();

    void release();
}
