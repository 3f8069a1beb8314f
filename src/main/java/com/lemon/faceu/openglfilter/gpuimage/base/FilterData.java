package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * What every parsed effect config tells the camera: the filter level key it shows and how many
 * faces it follows.
 */
public class FilterData {
    public String filterLevel = "";
    public int maxFaceCount = 5;

    public String getFilterLevel() {
        return filterLevel;
    }

    public int getMaxFaceCount() {
        return maxFaceCount;
    }
}
