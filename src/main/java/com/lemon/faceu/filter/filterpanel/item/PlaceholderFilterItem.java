/*
 * A panel row with no filter data, of type TYPE_THREE. Its id starts at MAX_ID_MINUS_ONE until
 * setId replaces it.
 */
package com.lemon.faceu.filter.filterpanel.item;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.filterpanel.FilterPanelConstants;

public class PlaceholderFilterItem implements FilterItem {

    long id = FilterPanelConstants.MAX_ID_MINUS_ONE;

    @Override
    public int getType() {
        return FilterPanelConstants.TYPE_THREE;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public FilterInfo getFilterInfo() {
        return null;
    }
}
