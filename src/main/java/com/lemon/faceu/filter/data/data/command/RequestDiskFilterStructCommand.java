/*
 * Restores the filter struct from local storage and decides whether listeners should be told to
 * proceed. A compare-and-set on FilterDataManager's initialized flag lets only one caller load at
 * a time. That caller rebuilds the struct from FilterManager's categories, the database and the
 * saved URL prefix, queues follow-up commands, loads default filters and hands the struct to every
 * listener. After that, a pending region switch, a cache older than one hour or a ready repository
 * makes it queue a NotifyFilterListenersCommand.
 */
package com.lemon.faceu.filter.data.data.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterManager;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDownloadListener;
import com.lemon.faceu.filter.data.data.FilterLocalData;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

public class RequestDiskFilterStructCommand implements Command<Object>,
        DataConsumer<FilterLocalData> {
    /**
     * 3600 × 1000 ms = 3,600,000 ms, which is one hour.
     */
    private static final long DEFAULT_FILTER_CACHE_DURATION = 3600 * 1000;
    private FilterStorageV2 filterDb;
    private KVSysConfigStorage cache;
    /**
     * Captured from isFilterSetPrimary when attach runs, not when the command runs; it decides
     * whether SelectDefaultFilterCommand is queued.
     */
    private boolean isVersionChanged;
    /**
     * attach replaces this with the holder's list, and loadDiskFilterStruct checks that list for
     * null before iterating.
     */
    private List<FilterDownloadListener> listeners = new ArrayList<FilterDownloadListener>();

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public Object run() {
        return loadDiskFilterStruct();
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setLocalData((FilterLocalData) holder);
    }

    public void setLocalData(FilterLocalData localData) {
        isVersionChanged = FilterDataManager.getInstance().isFilterSetPrimary();
        filterDb = localData.getDatabase();
        cache = localData.getSettings();
        listeners = localData.getDataListeners();
    }

    public Void loadDiskFilterStruct() {
        // Only one caller turns the flag from false to true, and each exit from this block sets it
        // back to false so a later call can load again.
        if (FilterDataManager.getInstance().compareAndSetInitialized(false, true)) {
            FilterStruct filterStruct = loadFilterStructFromDisk();
            FilterDataManager.getInstance().loadDefaultFilters();
            // A struct with a null listener list skips notification but still resets the flag
            // below.
            if (filterStruct != null && listeners != null) {
                for (FilterDownloadListener listener : listeners) {
                    listener.onDownloaded(filterStruct);
                }
            } else if (filterStruct == null) {
                FilterDataManager.getInstance().setInitialized(false);
                notifyListeners(listeners);
                return null;
            }
            FilterDataManager.getInstance().setInitialized(false);
        }

        SharedPreferences dataPreferences = AppSettings.getInstance().getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataPreferences.edit();
        boolean switchLoc = dataPreferences.getBoolean("switch_region", false);
        // A pending region switch is used up once: the flag is cleared with apply, which writes in
        // the background, and listeners are notified without the age check.
        if (switchLoc) {
            editor.putBoolean("switch_region", false);
            editor.apply();
            notifyListeners(listeners);
            return null;
        }

        long lastUpdateTime = cache.getLong(1014, 0L);
        boolean isFilterRepositoryReady = FilterDataManager.getInstance().isFilterRepositoryReady();
        // A missing key 1014 reads as 0, so the gap exceeds an hour and listeners are notified. A
        // stamp 30 minutes old, with the repository not ready, returns without notifying.
        if (((System.currentTimeMillis() - lastUpdateTime) > DEFAULT_FILTER_CACHE_DURATION)
                || isFilterRepositoryReady) {
            notifyListeners(listeners);
            return null;
        } else {
            return null;
        }
    }

    private FilterStruct loadFilterStructFromDisk() {
        List<FilterCategory> tabs = FilterManager.getInstance().getFilterCategoryList();
        List<Long> filterIds = new ArrayList<>();
        // Key 20206 is written by SaveDiskConfigCommand from the struct's URL prefix; an empty
        // value stops the load.
        String urlPrefix = cache.getString(20206, "");

        if (tabs.size() == 0 || TextUtils.isEmpty(urlPrefix)) {
            Logger2.e(TAG, "storage is null");
            return null;
        }

        for (FilterCategory category : tabs) {
            // Ids are gathered in category order and fetched in a single database query.
            filterIds.addAll(category.getFilterInfoOrderList());
        }

        List<FilterInfo> filterList = filterDb.getFiltersByIds(filterIds);

        if (null == filterList || filterList.isEmpty()) {
            return null;
        }

        FilterStruct filterStruct = new FilterStruct();

        for (FilterCategory category : tabs) {
            List<FilterInfo> filterInfos = new ArrayList<>();
            // Each category keeps the filters whose category string equals its own, in the order
            // filterList returns them.
            for (FilterInfo filterInfo : filterList) {
                if (category.getCategory().equals(filterInfo.getCategory())) {
                    filterInfos.add(filterInfo);
                }
                if (filterInfo.isNone()) {
                    EffectUtils.putNameId(filterInfo.getCategory(), filterInfo.getResourceId());
                }
            }
            category.setFilterInfoList(filterInfos);
        }

        List<FilterLabelInfo> labels = filterDb.getFilterLabels();
        // When no labels are stored, the categories' label lists are left as they were.
        if (null != labels && !labels.isEmpty()) {
            for (FilterCategory category : tabs) {
                List<FilterLabelInfo> list = new ArrayList<>();
                for (FilterLabelInfo labelInfo : labels) {
                    if (category.getCategory().equals(labelInfo.getCategory())) {
                        list.add(labelInfo);
                    }
                }
                category.setFilterLabelInfoList(list);
            }
        }

        filterStruct.setFilterCategoryList(tabs);
        filterStruct.setUrlPrefix(urlPrefix);

        // Queued in this order: SetFilterStructCommand, InitFilterInfoCommand,
        // SelectDefaultFilterCommand only when isVersionChanged is true, then
        // ClearFilterCacheCommand.
        FilterDataManager.getInstance().submitTask(new SetFilterStructCommand(filterStruct));

        FilterDataManager.getInstance().submitTask(new InitFilterInfoCommand(filterStruct));

        if (isVersionChanged) {
            FilterDataManager.getInstance().submitTask(new SelectDefaultFilterCommand());
        }

        FilterDataManager.getInstance().submitTask(new ClearFilterCacheCommand());

        return filterStruct;
    }

    private void notifyListeners(List<FilterDownloadListener> listeners) {
        FilterDataManager.getInstance().submitTask(new NotifyFilterListenersCommand(listeners));
    }

    private static final String TAG = "RequestDiskFilterStructCommand";
}
