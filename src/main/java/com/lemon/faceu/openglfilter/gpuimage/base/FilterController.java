package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A filter whose strength can be changed; FilterStrengthDictionary drives it and keys the saved
 * strength by getFilterId() and getType().
 */
public interface FilterController {
    void setStrength(int strength);

    String getFilterId();

    int getType();
}
