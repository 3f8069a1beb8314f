package com.lm.camerabase.detect;

import android.graphics.Rect;

/** One detected body: its id, box and joints. */
public class SkeletonItem {
    public int id;
    public final Rect rect = new Rect();
    public SkeletonPoint[] points = new SkeletonPoint[0];
}
