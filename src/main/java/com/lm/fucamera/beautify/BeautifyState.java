package com.lm.fucamera.beautify;

/**
 * The beautify features as set on the controller.
 */
public class BeautifyState {
    public boolean beautyEnabled;
    public boolean beautyOptionEnabled;
    public float level;
    /** Named int parameters (e.g. "fu_camera_picture_size") set through setIntParam. */
    public final java.util.Map<String, Integer> intParams = new java.util.HashMap<>();
}
