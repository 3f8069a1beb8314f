package com.lm.camerabase.utils;

public class SizeHolder {

    /** A width and height that the owner fills in and reads back. */
    public static class Dimension {
        public int width;
        public int height;
    }
}
