/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTFaceInfoBase: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTFaceInfoBase {
    public int ID;
    public TTRect rect;
    public TTPoint[] points_array = new TTPoint[0];
    public float yaw;
    public float pitch;
    public float roll;
    public float eye_dist;
    public int faceDirection;
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
