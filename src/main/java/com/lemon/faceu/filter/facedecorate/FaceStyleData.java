/*
 * Immutable description of one face style option, fixed at construction: its id, the drawable
 * resources for its normal and selected icons, and its display name.
 */
package com.lemon.faceu.filter.facedecorate;

public class FaceStyleData {
    private int normalIconRes;
    private int selectedIconRes;
    private String name;
    private long faceStyleId;

    public FaceStyleData(long faceStyleId, int normalIconRes, int selectedIconRes, String name) {
        this.faceStyleId = faceStyleId;
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
        this.name = name;
    }

    public int getNormalIconRes() {
        return normalIconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public String getName() {
        return name;
    }

    public long getFaceStyleId() {
        return faceStyleId;
    }
}
