package com.lm.camerabase.event;

import android.os.SystemClock;

/**
 * A camera lifecycle event: what tells the kind (4 = open requested, 10 = preview size ...), obj
 * and arg1 carry its value, when is the uptime at creation.
 */
public class CameraEvent {
    public int what;
    public int arg1;
    public Object obj;
    public long when;

    public static CameraEvent create(int what) {
        CameraEvent event = new CameraEvent();
        event.what = what;
        event.when = SystemClock.uptimeMillis();
        return event;
    }
}
