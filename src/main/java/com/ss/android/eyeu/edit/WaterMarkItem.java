package com.ss.android.eyeu.edit;

/** One watermark of the edit page's watermark list: its image and whether it is the chosen one. */
public class WaterMarkItem {
    public int imageRes;
    public boolean selected;

    public WaterMarkItem(int imageRes, boolean selected) {
        this.imageRes = imageRes;
        this.selected = selected;
    }
}
