/*
 * Applies a fixed set of makeup filters, one per category, through the shared FilterDataManager,
 * taking each filter from the FilterDataStore that attach hands over. attach or setFilterData must
 * run before run, which does all the work synchronously and always returns null.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDataStore;

public class ApplyDefaultMakeupCommand implements Command<Object>,
        DataConsumer<FilterDataStore> {
    /**
     * Set only through attach or setFilterData, and read by every lookup in findFilterInfo.
     */
    private FilterDataStore filterData;

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public Object run() {
        return applyDefaultMakeup();
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setFilterData((FilterDataStore) holder);
    }

    public void setFilterData(FilterDataStore filterData) {
        this.filterData = filterData;
    }

    /**
     * Eight categories are looked up and applied one after another; the Void result is null so run
     * can return it as an Object.
     */
    public Void applyDefaultMakeup() {
        // Each filter is applied with false, in this fixed order. "eye shadow" and "shadow" are
        // separate lookups by exact category string; a category with no filter applies nothing.
        FilterDataManager.getInstance().applyFilter(findFilterInfo("blusher"), false);
        FilterDataManager.getInstance().applyFilter(findFilterInfo("eyebrows"), false);
        FilterDataManager.getInstance().applyFilter(findFilterInfo("eyeliner"), false);
        FilterDataManager.getInstance().applyFilter(findFilterInfo("eye shadow"), false);
        FilterDataManager.getInstance().applyFilter(findFilterInfo("shadow"), false);
        FilterDataManager.getInstance().applyFilter(findFilterInfo("hair coloring"), false);
        FilterDataManager.getInstance().applyFilter(findFilterInfo("contacts"), false);
        FilterDataManager.getInstance().applyFilter(findFilterInfo("lipstick"), false);
        return null;
    }

    /**
     * Turns a category string into its FilterInfo by asking the attached store, so the matching
     * rule is the store's.
     */
    private FilterInfo findFilterInfo(final String category) {
        return filterData.findFilterInfo(category);
    }
}
