/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTRect: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
