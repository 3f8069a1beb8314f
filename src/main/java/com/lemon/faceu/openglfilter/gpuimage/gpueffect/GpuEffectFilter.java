package com.lemon.faceu.openglfilter.gpuimage.gpueffect;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;

/**
 * Draws a shader (GPU) effect from its unzipped folder.
 */
public class GpuEffectFilter extends BaseFilter {
    protected final String mUnzipPath;
    protected final GpuFilterConfig mConfig;

    public GpuEffectFilter(String unzipPath, GpuFilterConfig config) {
        mUnzipPath = unzipPath;
        mConfig = config;
    }
}
