/*
 * Updates stored settings when a filter struct arrives. It records the default checked id and,
 * after a version change, copies visibility, use time and collection time from legacy effect
 * records onto the struct's filter infos. The migration flag is cleared on every run, so later
 * runs skip the copy while the flag stays 0.
 */
package com.lemon.faceu.filter.data.data.command;

import android.util.LongSparseArray;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterLocalData;
import com.lemon.faceu.filter.db.FilterStorageV2;

import java.util.List;

public class MigrateFilterInfoCommand implements Command<Object>, DataConsumer<FilterLocalData> {
    /**
     * Settings storage taken from FilterLocalData in attach; migrate reads and writes it, so
     * attach must come first.
     */
    private KVSysConfigStorage cache;
    private FilterStruct filterStruct;

    public MigrateFilterInfoCommand(FilterStruct filterStruct) {
        this.filterStruct = filterStruct;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public Object run() {
        return migrate();
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setLocalData((FilterLocalData) holder);
    }

    public Void migrate() {
        List<FilterCategory> filterCategories = filterStruct.getFilterCategoryList();
        if (filterCategories != null) {
            // Every filter-type category writes the key, so the last one in list order wins,
            // unlike SetDefaultCheckedIdCommand, which stops at the first.
            for (FilterCategory category : filterCategories) {
                if (EffectUtils.isFilterType(category.getCategory())) {
                    cache.setLong("sys_default_filter_checked_id", category.getDefaultSelectId());
                }
            }
        }

        if (AppSettings.getInstance().isVersionChanged() &&
                (cache.getInt("sys_need_migrate_filter_info", 1) == 1)) {
            migrateFilterInfo(filterStruct.getAllFilterInfoList());
        }
        // Cleared whether or not migration ran, so a run without a version change also rules out a
        // later migration.
        cache.setInt("sys_need_migrate_filter_info", 0);
        return null;
    }

    public void setLocalData(FilterLocalData localData) {
        cache = localData.getSettings();
    }

    public void migrateFilterInfo(List<FilterInfo> filterInfos) {
        List<EffectInfo> effectInfos =
                FilterStorageV2.getInstance().loadLegacyFilters();

        LongSparseArray<EffectInfo> infoLongSparseArray = new LongSparseArray<>();
        int nFaceBeauty = 0;
        for (EffectInfo effectInfo : effectInfos) {
            infoLongSparseArray.put(effectInfo.getEffectId(), effectInfo);
            if (effectInfo.getType() == 4) {
                ++nFaceBeauty;
            }
        }

        boolean isVersionLow =
                AppSettings.getInstance().getOldVersionCode() < 300;

        // For example, two type-4 records enable it even when the old version code is 300 or more.
        if (nFaceBeauty > 1 || isVersionLow) {
            EffectUtils.setEnabled(true);
        }

        for (int i = 0; i < filterInfos.size(); ++i) {
            FilterInfo info = filterInfos.get(i);
            // Matched by resource id against effect id. With legacy ids 10 and 20 and infos with
            // resource ids 10 and 30, only the first info changes.
            EffectInfo effectInfo = infoLongSparseArray.get(info.getResourceId());
            if (effectInfo == null) {
                continue;
            }
            info.setVisible(effectInfo.getIsVisible());
            info.setUseTime(effectInfo.getUseTime());
            info.setCollectionTime(effectInfo.getCollectionTime());

        }
    }
}
