package com.lm.fucamera.display;

import com.lm.camerabase.view.OnSwapListener;

/**
 * How the render context reaches its surface: render requests, events for the GL thread, the
 * render mode and the swap listener.
 */
public abstract class ProcessorConfig {
    public abstract void requestRender();

    public abstract void queueEvent(Runnable event);

    public abstract void setMode(int mode);

    public abstract void setOnSwapListener(OnSwapListener listener);
}
