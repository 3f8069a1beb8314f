/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTAttribute: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTAttribute {
    public String category;
    public String label;
    public float score;
}
