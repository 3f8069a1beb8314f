/*
 * A GridOption that also carries the string resource id of its title.
 */
package com.lemon.faceu.plugin.camera.grid;

public class GridTitledOption extends GridOption {
    private int titleResId;

    public GridTitledOption(int id, int titleId, int normalId, int pressedId) {
        super(id, normalId, pressedId);
        titleResId = titleId;
    }

    public int getTitleResId() {
        return titleResId;
    }

}
