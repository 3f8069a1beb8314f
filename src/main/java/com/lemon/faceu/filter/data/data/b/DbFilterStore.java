/*
 * Implements FilterStore by passing each read, insert and update of FilterInfo lists straight to
 * the FilterStorageV2 singleton. It keeps no cache and does not change the data.
 */
package com.lemon.faceu.filter.data.data.b;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.db.FilterStorageV2;

import java.util.List;

public class DbFilterStore implements FilterStore {

    private FilterStorageV2 database;

    public DbFilterStore() {
        // The singleton is taken once here, so every call on this instance reaches the same
        // storage object.
        database = FilterStorageV2.getInstance();
    }

    @Override
    public List<FilterInfo> getFilterInfos() {
        return database.getFilters();
    }

    @Override
    public void saveFilterInfos(List<FilterInfo> filterInfoList) {
        database.insertFilters(filterInfoList);
    }

    @Override
    public void updateFilterInfos(List<FilterInfo> filterInfoList) {
        database.updateFilters(filterInfoList);
    }
}
