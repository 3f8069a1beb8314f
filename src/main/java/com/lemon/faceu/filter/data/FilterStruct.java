/*
 * Models the filter configuration through fastjson fields: config_version, url_prefix and
 * category_list. `handleFilterInfoToCategoryStorage` merges the received categories into
 * `FilterManager`'s categories and then keeps those merged categories as its own list.
 * `getAllFilterInfoList` flattens every category's filters into a list kept after the first
 * non-empty result.
 */
package com.lemon.faceu.filter.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.common.effectstg.FilterBase;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterStruct implements FilterBase {
    /**
     * Filled once, on the first call with a non-empty result, and not cleared when the category
     * list is replaced afterwards.
     */
    List<FilterInfo> mAllFilterInfoList = new ArrayList<>();

    @JSONField(name = "config_version")
    int mConfigVersion;

    @JSONField(name = "url_prefix")
    String mUrlPrefix;

    @JSONField(name = "category_list")
    List<FilterCategory> mFilterCategoryList;

    public FilterStruct() {

    }


    /**
     * Stamps each received filter and label with its category name. Then it copies the filter
     * list, favorites, default selection, label list and default label onto the local category of
     * the same name. A received category with a null filter list is skipped, labels included.
     * `mFilterCategoryList` must already be set when this runs.
     */
    public void handleFilterInfoToCategoryStorage(){
        List<FilterCategory> localCategoryList = FilterManager.getInstance().getFilterCategoryList();
        for(FilterCategory netCategory: mFilterCategoryList){
            List<FilterInfo> netFilterInfoList = netCategory.getFilterInfoList();
            if(null == netFilterInfoList) continue;
            for(FilterInfo e: netFilterInfoList){
                e.setCategory(netCategory.getCategory());
            }

            // 添加组合信息的category
            List<FilterLabelInfo> netFilterLabelInfoList = netCategory.getFilterLabelInfoList();
            if (null != netFilterLabelInfoList && !netFilterLabelInfoList.isEmpty()) {
                for (FilterLabelInfo e : netFilterLabelInfoList) {
                    e.setCategory(netCategory.getCategory());
                }
            }

            // These are the same objects `FilterManager` holds, so the setters change the
            // singleton's state directly.
            for(FilterCategory localCategory: localCategoryList){
                if(localCategory.getCategory().equals(netCategory.getCategory())){
                    localCategory.setFilterInfoList(netFilterInfoList);
                    localCategory.setFavoriteList(netCategory.getFavoriteList());
                    localCategory.setDefaultSelectId(netCategory.getDefaultSelectId());

                    // 添加组合信息
                    localCategory.setFilterLabelInfoList(netFilterLabelInfoList);
                    localCategory.setDefaultLabel(netCategory.getDefaultLabel());
                }
            }
        }

        // The local list replaces the received one. Received categories with no local match are
        // dropped, and local ones with no match keep their previous data.
        mFilterCategoryList = new CopyOnWriteArrayList<>(localCategoryList);
    }

    public int getConfigVersion() {
        return mConfigVersion;
    }

    public void setConfigVersion(int pConfigVersion) {
        mConfigVersion = pConfigVersion;
    }

    public String getUrlPrefix() {
        return mUrlPrefix;
    }

    public void setUrlPrefix(String pUrlPrefix) {
        mUrlPrefix = pUrlPrefix;
    }

    public List<FilterCategory> getFilterCategoryList() {
        return mFilterCategoryList;
    }

    /**
     * Annotated so fastjson deserialization goes through this setter, which wraps the list in a
     * copy-on-write list.
     */
    @JSONField(name = "category_list")
    public void setFilterCategoryList(List<FilterCategory> pFilterCategoryList) {
        mFilterCategoryList = new CopyOnWriteArrayList<>(pFilterCategoryList);
    }

    /**
     * Returns the cached list object itself, not a copy.
     */
    public List<FilterInfo> getAllFilterInfoList() {
        if (null != mAllFilterInfoList && !mAllFilterInfoList.isEmpty()) {
            return mAllFilterInfoList;
        }

        for (FilterCategory e : mFilterCategoryList) {
            if (null == e) {
                continue;
            }

            List<FilterInfo> list = e.getFilterInfoList();
            if (null == list) {
                continue;
            }

            mAllFilterInfoList.addAll(list);
        }

        return mAllFilterInfoList;
    }

    /**
     * 从所有 filter category 中拿到所有组合中的filter
     */
    public List<FilterLabelInfo> getAllFilterLabelInfoList() {
        // Builds a new list on each call, skipping null categories and categories with no label
        // list.
        List<FilterLabelInfo> filterLabelInfoList = new ArrayList<FilterLabelInfo>();
        for (FilterCategory e : mFilterCategoryList) {
            if (null == e || null == e.getFilterLabelInfoList()){
                continue;
            }

            List<FilterLabelInfo> list = e.getFilterLabelInfoList();

            filterLabelInfoList.addAll(list);
        }

        return filterLabelInfoList;
    }
}
