package com.lemon.faceu.openglfilter.gpuimage.config;

/**
 * Render switches shared by the filters; mainResumed is set while the main camera page is shown.
 */
public class FilterRenderConfig {
    public static volatile boolean mainResumed;
}
