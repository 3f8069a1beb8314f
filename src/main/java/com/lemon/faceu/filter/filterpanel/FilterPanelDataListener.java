/*
 * Callbacks fired when one filter entry changes or when the whole filter list is rebuilt.
 */
package com.lemon.faceu.filter.filterpanel;

import com.lemon.faceu.common.effectstg.FilterInfo;

/**
 * 滤镜数据更新监听
 */
public interface FilterPanelDataListener {

    /**
     * 滤镜列表数据更新
     */
    void onFilterUpdated(FilterInfo updateFilterInfo, long collectTime, boolean isInCollectedList);

    void onDataChanged();

}
