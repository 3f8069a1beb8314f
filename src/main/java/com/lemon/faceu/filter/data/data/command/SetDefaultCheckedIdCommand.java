/*
 * Stores the default selected id of the first filter-type category in the struct under
 * sys_default_filter_checked_id, then stops. A null category list, or a list with no filter-type
 * category, leaves the setting untouched.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterLocalData;

import java.util.List;

public class SetDefaultCheckedIdCommand implements Command<Object>, DataConsumer<FilterLocalData> {
    /**
     * Set by attach from FilterLocalData and must be set before run.
     */
    private KVSysConfigStorage cache;
    private FilterStruct filterStruct;

    public SetDefaultCheckedIdCommand(FilterStruct filterStruct) {
        this.filterStruct = filterStruct;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public Object run() {
        return setDefaultCheckedId();
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setLocalData((FilterLocalData) holder);
    }

    public void setLocalData(FilterLocalData localData) {
        cache = localData.getSettings();
    }

    public Void setDefaultCheckedId() {
        List<FilterCategory> filterCategories = filterStruct.getFilterCategoryList();
        if (filterCategories != null) {
            // Stops at the first match. With categories X (not filter type), A and B (both filter
            // type), A's id is stored; MigrateFilterInfoCommand writes every match instead, so B
            // would win there.
            for (FilterCategory category : filterCategories) {
                if (EffectUtils.isFilterType(category.getCategory())) {
                    cache.setLong("sys_default_filter_checked_id", category.getDefaultSelectId());
                    return null;
                }
            }
        }
        return null;
    }
}
