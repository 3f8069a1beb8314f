/*
 * Holds the three data sources that subclasses receive through setters. Only the local data has a
 * getter here.
 */
package com.lemon.faceu.filter.data.data;

/**
 * 子类需要操作FilterDataStore和FilterLocalData的都需要继承该类
 */

public abstract class AbstractDataHolder {
    private FilterDataStore filterRepository;
    private FilterLocalData localData;
    private FilterNetworkCache filterLoader;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AbstractDataHolder() {

    }

    public void setFilterRepository(FilterDataStore filterRepository) {
        this.filterRepository = filterRepository;
    }

    public FilterLocalData getLocalData() {
        return localData;
    }

    public void setLocalData(FilterLocalData localData) {
        this.localData = localData;
    }

    public void setFilterLoader(FilterNetworkCache filterLoader) {
        this.filterLoader = filterLoader;
    }
}
