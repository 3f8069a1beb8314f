/*
 * Persists the disk config from a downloaded filter struct. The URL prefix goes under key 20206,
 * which RequestDiskFilterStructCommand reads back; the config version goes under 1013, 0 under
 * 1012, and 1 under the visible-status marker. FilterCleaner then removes down-line filters from
 * the database.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.FilterCleaner;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterLocalData;
import com.lemon.faceu.filter.db.FilterStorageV2;

public class SaveDiskConfigCommand implements Command<Object>, DataConsumer<FilterLocalData> {
    /**
     * Both storage fields are filled by attach, which must come before run.
     */
    private FilterStorageV2 filterDb;
    private KVSysConfigStorage cache;
    private FilterStruct filterStruct;

    public SaveDiskConfigCommand(FilterStruct filterStruct) {
        this.filterStruct = filterStruct;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public Object run() {
        return saveDiskConfig();
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setLocalData((FilterLocalData) holder);
    }

    public Void saveDiskConfig() {
        Long currentTime = System.currentTimeMillis();
        cache.setString(20206, filterStruct.getUrlPrefix());
        cache.setInt("initialized_effect_visible_status", 1);
        cache.setInt(1013, filterStruct.getConfigVersion());
        cache.setInt(1012, 0);
        // Runs after the settings writes and uses the database taken in attach.
        FilterCleaner.clearDownLineFilters(filterDb);
        return null;
    }

    public void setLocalData(FilterLocalData localData) {
        filterDb = localData.getDatabase();
        cache = localData.getSettings();
    }
}
