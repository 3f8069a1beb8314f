/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTFaceAttributeInfo: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTFaceAttributeInfo {
    public int attributeCount;
    public TTAttribute[] attributes = new TTAttribute[0];
}
