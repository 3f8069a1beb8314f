package com.lm.fucamera.capture;

import com.lm.fucamera.display.RecordThread;
import com.lm.fucamera.display.RegionProvider;
import com.lm.fucamera.display.RenderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture request: flags (1 front, 8 only thin face, 16 reshape), the crop region and who
 * gets the picture; animation listeners follow the capture animation.
 */
public class CaptureAction {
    public static final int FLAG_FRONT = 1;

    public final int flags;
    public final RegionProvider regionProvider;
    public final RenderContext.OnCaptureListener listener;
    public final List<RecordThread.AnimationListener> animationListeners = new ArrayList<>();

    public CaptureAction(int flags, RegionProvider regionProvider, RenderContext.OnCaptureListener listener) {
        this.flags = flags;
        this.regionProvider = regionProvider;
        this.listener = listener;
    }

    public boolean isFront() {
        return (flags & FLAG_FRONT) != 0;
    }
}
