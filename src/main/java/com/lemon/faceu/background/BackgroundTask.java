package com.lemon.faceu.background;

import com.lemon.faceu.sdk.utils.Logger2;

/** Work done when the app goes to the background: the log is written out. */
public class BackgroundTask {

    public void start() {
        Logger2.i("BackgroundTask", "app in background, flushing log");
        Logger2.flush(true);
    }
}
