/*
 * Holds one watermark option. Its id, category and type are fixed at construction. It also carries
 * a display name, drawable ids, image URLs, a selected flag and a display index. Ordering uses
 * only that index, so sorting a list of entities arranges them by index, smallest first, whatever
 * their id or category.
 */
package com.lemon.faceu.common.utlis;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public class WaterMarkEntity implements Comparable<WaterMarkEntity> {
    private final int id;
    private final int categoryId;
    private final int type;
    private String name;
    private boolean localRes;
    private boolean selected;
    /**
     * The drawable fields hold resource ids and stay 0 until their setter is called.
     */
    @DrawableRes
    private int markRes;
    @DrawableRes
    private int panelRes;
    @DrawableRes
    private int bgRes;
    private String markUrl;
    private String bgUrl;
    private String panelUrl;
    /**
     * Defaults to 0 until setIndex is called, so unindexed entities sort before any with a
     * positive index.
     */
    private int index;

    public WaterMarkEntity(int id, int type, boolean localRes, int categoryId) {
        this.id = id;
        this.type = type;
        this.localRes = localRes;
        this.categoryId = categoryId;
    }


    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocalRes() {
        return localRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getMarkRes() {
        return markRes;
    }

    public void setMarkRes(int markRes) {
        this.markRes = markRes;
    }

    public int getPanelRes() {
        return panelRes;
    }

    public void setPanelRes(int panelRes) {
        this.panelRes = panelRes;
    }

    public int getBgRes() {
        return bgRes;
    }

    public void setBgRes(int bgRes) {
        this.bgRes = bgRes;
    }

    public String getMarkUrl() {
        return markUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the index difference. Example: index 1 against index 5 gives -4, so the first sorts
     * earlier.
     */
    public int compareByIndex(@NonNull WaterMarkEntity entity) {
        return this.index - entity.index;
    }

    /**
     * Ordering matches compareByIndex. Two entities with equal index compare as 0 even with
     * different ids.
     */
    @Override
    public int compareTo(@NonNull WaterMarkEntity entity) {
        return this.compareByIndex(entity);
    }

    @Override
    public String toString() {
        return "WaterMarkEntity{" +
                "id=" + id +
                ", categoryId=" + categoryId +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", localRes=" + localRes +
                ", selected=" + selected +
                ", markRes=" + markRes +
                ", bgRes=" + bgRes +
                ", panelRes=" + panelRes +
                ", markUrl='" + markUrl + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                ", panelUrl='" + panelUrl + '\'' +
                ", index=" + index +
                '}';
    }
}
