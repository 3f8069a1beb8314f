package com.lm.fucamera.beautify;

/**
 * The beautify features as set on the controller.
 */
public class BeautifyState {
    public boolean beautyEnabled;
    public boolean beautyOptionEnabled;
    public float level;
}
