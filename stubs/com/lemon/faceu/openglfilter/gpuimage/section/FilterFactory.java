/* Stand-in for the GL renderer's section filter factory (the effect engine draws nothing here, no surface): every section config gets an empty group filter. */
package com.lemon.faceu.openglfilter.gpuimage.section;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.multisection.SectionConfig;

/**
 * Builds the group filter that draws an effect's section config.
 */
public class FilterFactory {
    public static BaseFilter createFilter(AssetManager assetManager, String unzipPath, SectionConfig config) {
        return new DefaultGroupFilter();
    }
}
