/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTPoint: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTPoint {
    public float x;
    public float y;
}
