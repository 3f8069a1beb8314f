/*
 * Wraps a FilterInfo as a panel row of type TYPE_ONE. Its id comes from the filter's resource id,
 * and the reversed flag negates that id, so the same filter gives a different id when the flag is
 * set.
 */
package com.lemon.faceu.filter.filterpanel.item;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.filterpanel.FilterPanelConstants;

/**
 * id : filter id
 */
public class FilterInfoItem implements FilterItem {

    FilterInfo filterInfo;
    /**
     * Defaults to false. It only affects getId.
     */
    boolean reversed;

    public FilterInfoItem(FilterInfo info) {
        this.filterInfo = info;
    }

    @Override
    public int getType() {
        return FilterPanelConstants.TYPE_ONE;
    }

    /**
     * Returns the negated resource id when reversed.
     */
    @Override
    public long getId() {
        if (filterInfo != null) {
            if (reversed) {
                // Example: resource id 42 gives -42 while reversed.
                return -1 * filterInfo.getResourceId();
            }
            return filterInfo.getResourceId();
        }
        // Without a FilterInfo, NO_ID is returned whatever the flag says.
        return FilterPanelConstants.NO_ID;
    }

    @Override
    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }
}
