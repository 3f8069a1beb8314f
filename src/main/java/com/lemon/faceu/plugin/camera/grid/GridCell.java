/*
 * One region of a grid, given by its corner points in unit coordinates of the frame, with a mode
 * value and a flag saying whether it keeps the grid's aspect ratio, which GridSizeCalculator and
 * GridVideoComposer read.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GridCell {
    int mode;
    boolean keepAspect;
    List<PointF> points;

    public GridCell(int m, boolean keepAspect) {
        points = new ArrayList<>();
        mode = m;
        this.keepAspect = keepAspect;
    }

    public void setPoints(@NonNull List<PointF> points) {
        this.points = points;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }
}
