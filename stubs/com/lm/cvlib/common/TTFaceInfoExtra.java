/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTFaceInfoExtra: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTFaceInfoExtra {
    public TTPoint[] eyebrowLeft = new TTPoint[0];
    public TTPoint[] eyebrowRight = new TTPoint[0];
    public TTPoint[] eyeLeft = new TTPoint[0];
    public TTPoint[] eyeRight = new TTPoint[0];
    public TTPoint[] lips = new TTPoint[0];
}
