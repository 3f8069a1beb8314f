package com.lm.camerabase.detect;

import android.graphics.PointF;

public class SkeletonPoint {
    public final PointF point = new PointF();
    public boolean isDetect;
}
