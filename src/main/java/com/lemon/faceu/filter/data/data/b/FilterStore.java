/*
 * Contract for reading, inserting and updating the stored list of FilterInfo records.
 */
package com.lemon.faceu.filter.data.data.b;

import com.lemon.faceu.common.effectstg.FilterInfo;

import java.util.List;

public interface FilterStore {
    List<FilterInfo> getFilterInfos();

    void saveFilterInfos(List<FilterInfo> filterInfoList);

    void updateFilterInfos(List<FilterInfo> filterInfoList);
}
