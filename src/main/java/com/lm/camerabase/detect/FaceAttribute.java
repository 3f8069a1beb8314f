package com.lm.camerabase.detect;

/**
 * The attributes (category, label, score, e.g. "gender"/"male") the detector found for one face.
 */
public class FaceAttribute {
    public int count;
    public Attribute[] items;

    public static class Attribute {
        public String category;
        public String label;
        public float score;
    }
}
