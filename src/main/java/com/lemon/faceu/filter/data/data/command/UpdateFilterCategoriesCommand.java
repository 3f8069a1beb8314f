/*
 * Passes the struct's category list to FilterManager.updateFilterInfoOrders synchronously and
 * returns null.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterManager;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterLocalData;

import java.util.List;

public class UpdateFilterCategoriesCommand implements Command<Object>, DataConsumer<FilterLocalData> {
    private FilterStruct filterStruct;

    public UpdateFilterCategoriesCommand(FilterStruct filterStruct) {
        this.filterStruct = filterStruct;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setLocalData((FilterLocalData) holder);
    }

    /**
     * Ignores its argument, so attach leaves the command unchanged; the command works only from
     * the struct given at construction.
     */
    public void setLocalData(FilterLocalData localData) {}

    @Override
    public Object run() {
        return updateFilterCategories();
    }

    public Void updateFilterCategories() {
        // The list is passed on even when it is null, and FilterManager decides how to handle
        // that.
        List<FilterCategory> filterCategories = filterStruct.getFilterCategoryList();
        FilterManager.getInstance().updateFilterInfoOrders(filterCategories);
        return null;
    }
}
