package com.lemon.faceu.openglfilter.gpuimage.subfilter;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterData;

/**
 * The config of a single sub filter effect.
 */
public class SubFilterConfig extends FilterData {
}
