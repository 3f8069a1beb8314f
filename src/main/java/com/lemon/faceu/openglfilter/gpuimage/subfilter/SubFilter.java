package com.lemon.faceu.openglfilter.gpuimage.subfilter;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;

/**
 * Draws a single sub filter effect from its unzipped folder.
 */
public class SubFilter extends BaseFilter {
    protected final String mUnzipPath;
    protected final SubFilterConfig mConfig;

    public SubFilter(String unzipPath, SubFilterConfig config) {
        mUnzipPath = unzipPath;
        mConfig = config;
    }
}
