/*
 * Plain data holder extending FilterData: a tip key, image names, type, text, label and count,
 * plus items that each span a start and end frame.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterData;

import java.util.List;

public class TipsInfo extends FilterData {

    public String tipKey;
    public String[] imageNames;
    public int tipType;
    public List<TipsItem> items;
    public String tips;
    public String label;

    public int count;

    public String getTips() {
        return tips;
    }

    public int getCount(){
        return count;
    }

    public static class TipsItem {
        public int startFrame;
        public int endFrame;
    }
}
