/*
 * Describes one grid preset: layout type, id, label and display name, ratio type and numeric
 * ratio, row and column counts, a circular flag and the ordered list of cells. The cell count
 * comes from that list, not from rows × columns, and GridCameraManager sizes its clip list from
 * it.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GridStruct {
    int layoutType;
    int mId;
    String name;
    String label;
    int ratioType;
    float ratio;
    int columns;
    int rows;
    boolean circular = false;
    List<GridCell> regions;

    public GridStruct(int layout, int id, String label, int ratioType, float ratio, int rows, int columns) {
        layoutType = layout;
        this.mId = id;
        this.label = label;
        this.ratioType = ratioType;
        this.ratio = ratio;
        this.rows = rows;
        this.columns = columns;
        regions = new ArrayList<>();
    }

    public void setCircular() {
        circular = true;
    }

    public boolean isCircular() {
        return circular;
    }

    public void addRegion(@NonNull GridCell region) {
        regions.add(region);
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getId() {
        return mId;
    }

    public int getRatioType() {
        return ratioType;
    }

    public float getRatio() {
        return ratio;
    }

    public int getCount() {
        return regions.size();
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Returns the live list, so changes made through it alter this grid.
     */
    public List<GridCell> getRegions() {
        return regions;
    }

    public void setName(String name) {
        this.name = name;
    }

}
