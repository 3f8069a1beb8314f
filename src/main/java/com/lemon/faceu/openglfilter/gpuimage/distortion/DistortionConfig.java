package com.lemon.faceu.openglfilter.gpuimage.distortion;

/**
 * The face distortion settings of an effect section.
 */
public class DistortionConfig {
}
