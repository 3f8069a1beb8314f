package com.lm.camerabase.detect;

import android.graphics.Rect;

/** One detected hand's box. */
public class HandInfo {
    public final Rect mRect = new Rect();
}
