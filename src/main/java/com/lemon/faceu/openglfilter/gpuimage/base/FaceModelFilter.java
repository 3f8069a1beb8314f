package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A filter that reshapes faces after a named face model, at a level from 0 to 100.
 */
public class FaceModelFilter extends BaseFilter {
    private String modelName = "";
    private int level;

    public void setModelName(String modelName) {
        this.modelName = modelName == null ? "" : modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
