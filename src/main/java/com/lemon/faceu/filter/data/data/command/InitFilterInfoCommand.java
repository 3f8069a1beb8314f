/*
 * Groups the attached store's filter categories into one FilterInfo array per category and saves
 * them in the store as info groups. It then registers the categories with FilterDataManager,
 * adding them before initializing them. A null struct or an empty category array makes it return
 * early with nothing changed.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDataStore;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

public class InitFilterInfoCommand implements Command<Object>, DataConsumer<FilterDataStore> {

    private FilterStruct filterStruct;
    private FilterDataStore filterData;

    public InitFilterInfoCommand(FilterStruct filterStruct) {
        this.filterStruct = filterStruct;
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setFilterData((FilterDataStore) holder);
    }

    public void setFilterData(FilterDataStore filterData) {
        this.filterData = filterData;
    }

    @Override
    public Object run() {
        return initFilterInfo();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    public Void initFilterInfo() {
        // The struct only acts as a gate here; the categories come from the attached store.
        if (filterStruct == null) {
            return null;
        }

        List<FilterInfo[]> infos = new ArrayList<>();
        FilterCategory[] categories = filterData.getCategories();

        if (categories.length == 0) {
            Logger2.e("InitFilterInfoCommand", "filter groups info size is 0");
            return null;
        }

        // Categories with a null or empty info list are skipped, so group indices need not match
        // category indices. For categories A (3 infos), B (none) and C (2), infos holds two
        // arrays, of 3 and 2.
        for (FilterCategory category : categories) {
            if (category.getFilterInfoList() != null && !category.getFilterInfoList().isEmpty()) {
                infos.add(category.getFilterInfoList().toArray(new FilterInfo[category.getFilterInfoList().size()]));
            }
        }

        filterData.setInfoGroups(infos);

        FilterDataManager.getInstance().addFilterCategories(categories);
        FilterDataManager.getInstance().initCategories(categories);
        return null;
    }
}
