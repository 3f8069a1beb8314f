package com.lemon.faceu.openglfilter.gpuimage.tips;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;

/**
 * Shows an effect's tip images from its unzipped folder.
 */
public class TipsFilter extends BaseFilter {
    protected final String mUnzipPath;
    protected final TipsInfo mTipsInfo;

    public TipsFilter(String unzipPath, TipsInfo tipsInfo) {
        mUnzipPath = unzipPath;
        mTipsInfo = tipsInfo;
    }
}
