/*
 * Computes the filter panel item sizes once, when the class is first loaded, and serves them
 * through static getters.
 */
package com.lemon.faceu.filter.data;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.filter.beauty.BeautyAdapter;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.DimenUtils;

public class FilterUiDataManager {

    static int unAverageFilterItemSize;
    static int filterItemWidth;
    /**
     * Screen width minus small padding on both sides, split into six columns. For example, a width
     * of 1080 with padding 30 gives (1080 - 60) / 6 = 170. This initialiser sits above the static
     * block, so it runs first and the block can use the value.
     */
    static int filterItemSize = (ViewUtils.getScreenWidth() - BeautyAdapter.PANEL_PADDING_SMALL * 2) / 6;

    static {
        // Four thirds of an item minus the large padding, then capped at the content height minus
        // 20dp so a tall item fits the panel.
        unAverageFilterItemSize = (int) ((float) filterItemSize * (4.0 / 3.0)) - BeautyAdapter.PANEL_PADDING_LARGE;
        filterItemWidth = (int) (AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.filter_item_width));
        int maxHeight = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.choose_filter_content_height) - DimenUtils.dpToPx(20.0F);
        if (unAverageFilterItemSize > maxHeight) {
            unAverageFilterItemSize = maxHeight;
        }
        Logger2.d("FilterUiDataManager","mUnAverageFilterItemSize" +  unAverageFilterItemSize+",mFilterItemSize:"+filterItemSize);
    }

    public static int getUnAverageFilterItemSize() {
        return unAverageFilterItemSize;
    }

    public static int getFilterItemSize() {
        return filterItemSize;
    }

    public static int getFilterItemWidth() {
        return filterItemWidth;
    }

}
