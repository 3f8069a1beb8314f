/*
 * Contract for filter panel rows: a view type, a long id, and the filter data, which
 * PlaceholderFilterItem returns as null.
 */
package com.lemon.faceu.filter.filterpanel.item;

import com.lemon.faceu.common.effectstg.FilterInfo;

public interface FilterItem {

    int getType();

    long getId();

    FilterInfo getFilterInfo();
}
