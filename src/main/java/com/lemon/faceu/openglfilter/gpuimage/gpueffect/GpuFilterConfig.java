package com.lemon.faceu.openglfilter.gpuimage.gpueffect;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterData;

/**
 * The config of a shader (GPU) effect.
 */
public class GpuFilterConfig extends FilterData {
}
