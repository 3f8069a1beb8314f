/*
 * A selectable grid choice made of an id (a preset id in GridFactory), the resource ids of its
 * normal and pressed icons, and a selected flag. The constructor takes the normal icon before the
 * pressed one.
 */
package com.lemon.faceu.plugin.camera.grid;

public class GridOption {
    private int mId;
    private int pressedIcon;
    private int normalIcon;

    private int lastIndex = -1;
    private int pendingIndex = -1;
    private boolean selected = false;

    public GridOption(int id, int normalId, int pressedId) {
        mId = id;
        pressedIcon = pressedId;
        normalIcon = normalId;
    }

    public int getId() {
        return mId;
    }

    public int getPressedIcon() {
        return pressedIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
