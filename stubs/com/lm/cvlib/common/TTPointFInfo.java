/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTPointFInfo: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

import android.graphics.PointF;

public class TTPointFInfo {
    public PointF point = new PointF();
    public boolean isDetect;
}
