package com.lemon.faceu.openglfilter.gpuimage.tips;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lm.camerabase.detect.FaceDetectResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Built-in tips drawn over the camera: getTipCount images (asset names), shown in getOrder for
 * getFaceCount faces; faceInfo holds the last face result.
 */
public abstract class TipsBase extends BaseFilter {
    protected final List<String> tipImages = new ArrayList<>();
    protected FaceDetectResult faceInfo = new FaceDetectResult();

    protected void addTipImage(String assetName) {
        tipImages.add(assetName);
    }

    protected abstract int getFaceCount();

    protected abstract int[] getOrder();

    protected abstract int getTipCount();
}
