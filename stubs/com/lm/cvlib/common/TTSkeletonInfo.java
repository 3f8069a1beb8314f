/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTSkeletonInfo: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

import android.graphics.Rect;

public class TTSkeletonInfo {
    private int id;
    private Rect rect = new Rect();
    private TTPointFInfo[] points = new TTPointFInfo[0];

    public int getID() {
        return id;
    }

    public Rect getRect() {
        return rect;
    }

    public TTPointFInfo[] getPoints() {
        return points;
    }
}
