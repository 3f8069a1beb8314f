/*
 * Holds the in-memory filter catalogue: categories, per-resource lookup tables, and the filter
 * chosen in each category. Chosen filters are kept in two parallel sets of maps, one for online
 * data and one for offline data, and the online flag picks which set the getActive accessors,
 * putFilterInfo and addFilterInfo use. buildOfflineCategoryIds fills the offline choices from the
 * first entry of each category. addFilterInfo records a choice and, when online, saves the chosen
 * ids in order, while updateFilterInfo merges download results into stored entries. Most getters
 * return the live collections, so changes a caller makes go straight into this store.
 */
package com.lemon.faceu.filter.data.data;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.room.utils.ListUtils;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.libfilter.R;
import com.lm.components.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterDataStore extends AbstractDataHolder {
    protected FilterStruct filterStruct;
    /**
     * Resource ids of downloaded favourites, which updateFilterInfo appends to. Because the list
     * is copy-on-write, readers can iterate it while another thread adds to it.
     */
    private List<Long> favoriteIds = new CopyOnWriteArrayList<>();
    private boolean loaded;
    private LongSparseArray<FilterInfo> idInfoMap = new LongSparseArray<>();// 存储滤镜资源与资源的ID从而方便控制每一个的下载状态，从而可以设置其选中与否
    private HashMap<String, FilterCategory> categoryMap = new HashMap<>();
    /**
     * Starts as an empty array rather than null, so findCategory and buildOfflineCategoryIds scan
     * nothing until setCategories is called.
     */
    private FilterCategory[] categories = new FilterCategory[0];

    private List<FilterInfo[]> infoGroups = new ArrayList<>();

    private boolean useCache = false;//是否使用缓存

    /**
     * Maps a category name to its chosen resource id; this is the online set, and the offline set
     * below is replaced by buildOfflineCategoryIds.
     */
    private HashMap<String, Long> categoryIds = new HashMap<>();
    private HashMap<String, Long> offlineCategoryIds = new HashMap<>();

    /**
     * The detail maps are keyed by detail type and the category-info maps by category name, so
     * each holds at most one entry per key and a later putFilterInfo replaces an earlier one.
     */
    private LongSparseArray<FilterInfo> detailInfoMap = new LongSparseArray<>();
    private HashMap<String, FilterInfo> categoryInfoMap = new HashMap<>();
    private LongSparseArray<FilterInfo> offlineDetailInfoMap = new LongSparseArray<>();
    private HashMap<String, FilterInfo> offlineCategoryInfoMap = new HashMap<>();

    private int filterLevel;
    private boolean online = true; // 当前缓存是 在线数据 还是 离线数据

    private String mPrefix;

    private FilterCategory beautifyCategory;
    private FilterCategory skinCategory;


    /**
     * Linear scan that returns the first category whose name equals the argument, or null when
     * nothing matches or the array is empty.
     */
    public FilterCategory findCategory(String category) {
        if (categories != null && categories.length > 0) {
            for (FilterCategory filterCategory:categories) {
                if (filterCategory.getCategory().equals(category)) {
                    return filterCategory;
                }
            }
        }

        return null;
    }

    /**
     * Searches every group in list order, skipping null groups and null entries; the first entry
     * with a matching id wins, otherwise the result is null.
     */
    public FilterInfo findInfoById(long resourceId) {
        if (infoGroups != null && !infoGroups.isEmpty()) {
            for (FilterInfo[] filterInfos:infoGroups) {
                if (filterInfos == null) {
                    continue;
                }
                for (FilterInfo resource:filterInfos) {
                    if (null != resource) {
                        if (resource.getResourceId() == resourceId) {
                            return resource;
                        }
                    }
                }
            }

        }
        return null;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public List<Long> getFavoriteIds() {
        return favoriteIds;
    }

    public LongSparseArray<FilterInfo> getIdInfoMap() {
        return idInfoMap;
    }

    public HashMap<String, FilterCategory> getCategoryMap() {
        return categoryMap;
    }

    public FilterCategory[] getCategories() {
        return categories;
    }

    public void setCategories(FilterCategory[] categories){
        this.categories = categories;
    }

    public List<FilterInfo[]> getInfoGroups() {
        return infoGroups;
    }

    public void setInfoGroups(List<FilterInfo[]> infoGroups) {
        this.infoGroups = infoGroups;
    }

    String getPrefix() {
        // Fetched lazily from the local data holder, and fetched again on every call while the
        // cached value is null or empty.
        if (TextUtils.isEmpty(mPrefix)) {
            mPrefix = getLocalData().getPrefix();
        }
        return mPrefix;
    }

    public void setPrefix(String prefix){
        mPrefix = prefix;
    }

    public HashMap<String, Long> getCategoryIds() {
        return categoryIds;
    }

    public boolean getUseCache(){
        return this.useCache;
    }

    public void setUseCache(boolean isUse){
        this.useCache = isUse;
    }

    public HashMap<String, Long> getActiveCategoryIds() {
        if (online) {
            return categoryIds;
        } else {
            return offlineCategoryIds;
        }
    }

    public LongSparseArray<FilterInfo> getActiveDetailInfoMap() {
        return (online) ? detailInfoMap : offlineDetailInfoMap;
    }

    /**
     * Replaces the map with a new one on every call, so a map returned earlier is no longer the
     * live offline set. Example: categories beautify [11, 12] and complexion [40] give
     * {beautify=11}, and beautify is also kept for getBeautifyCategory.
     */
    public HashMap<String, Long> buildOfflineCategoryIds() {
        // 将每个分类列表里的第一个特效保存到离线记录里去
        offlineCategoryIds = new HashMap<>();
        if (categories == null || categories.length == 0) {
            return offlineCategoryIds;
        }

        for (FilterCategory category : categories) {
            // A category without a usable first entry is skipped entirely, including the beautify
            // and skin capture below.
            if(category == null || category.getFilterInfoList() == null || category.getFilterInfoList().size() <= 0 || category.getFilterInfoList().get(0) == null) {
                continue;
            }

            // complexion gets no offline default id.
            if(!category.getCategory().equals("complexion")){
                offlineCategoryIds.put(category.getCategory(), category.getFilterInfoList().get(0).getResourceId());
            }
            if(category.getCategory().equals("beautify")){
                beautifyCategory = category;
            }
            if(category.getCategory().equals("skin")){
                skinCategory = category;
            }
        }

        return offlineCategoryIds;

    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean isOnline) {
        online = isOnline;
    }

    public int getFilterLevel() {
        return filterLevel;
    }

    public void setFilterLevel(int level) {
        filterLevel = level;
    }
    /**
     * Builds a complexion category holding one sub-category entry per makeup-type category. Each
     * entry copies that category's icons, display name and category name and carries resource id
     * -413, and each makeup category is also registered in categoryMap. Does nothing until
     * setFilterStruct has supplied a struct.
     */
    public void addComplexionCategory(){ //将所有化妆特效归到一个分类里
        if(filterStruct !=null){
            FilterCategory category = new FilterCategory();
            category.setCategory("complexion");
            category.setDisplayName("美妆");
            category.setIcon(R.drawable.ic_look_normal);
            category.setSelectIcon(R.drawable.ic_look_press);
            List<FilterInfo> infoList = new ArrayList<>();
            for (FilterCategory filterCategory:filterStruct.getFilterCategoryList()) {
                if (EffectUtils.isFacialMakeupType(filterCategory.getCategory())){
                    getCategoryMap().put(filterCategory.getCategory(),filterCategory);
                    FilterInfo complexionInfo = new FilterInfo();

                    complexionInfo.setIconResId(filterCategory.getIcon());
                    complexionInfo.setIconSelectedResId(filterCategory.getSelectIcon());
                    complexionInfo.setDisplayName(filterCategory.getDisplayName());
                    complexionInfo.setCategory(filterCategory.getCategory());
                    complexionInfo.setSubCategory(true);
                    complexionInfo.setResourceId(-413L);
                    infoList.add(complexionInfo);
                }
            }
            category.setFilterInfoList(infoList);
            // Inserted at position 2 of the struct's list, so the list needs at least two
            // categories; with fewer, add throws IndexOutOfBoundsException. Each call inserts
            // another category.
            filterStruct.getFilterCategoryList().add(2,category);
        }
    }

    public HashMap<String, FilterInfo> getActiveCategoryInfoMap() {
        return (online) ? categoryInfoMap : offlineCategoryInfoMap;
    }

    public HashMap<String, Long> getOfflineCategoryIds() {
        return offlineCategoryIds;
    }

    public LongSparseArray<FilterInfo> getDetailInfoMap() {
        return detailInfoMap;
    }

    public LongSparseArray<FilterInfo> getOfflineDetailInfoMap() {
        return offlineDetailInfoMap;
    }

    public HashMap<String, FilterInfo> getOfflineCategoryInfoMap() {
        return offlineCategoryInfoMap;
    }

    public FilterCategory getBeautifyCategory(){
        // Falls back to an empty category when buildOfflineCategoryIds found no beautify category,
        // so callers never get null.
        if(beautifyCategory == null){
            beautifyCategory = new FilterCategory();
        }
        return beautifyCategory;
    }

    public FilterCategory getSkinCategory() {
        if(skinCategory == null){
            skinCategory = new FilterCategory();
        }
        return skinCategory;
    }

    public FilterInfo findFilterInfo(String category) {
        // Returns the first entry of the named category, or null when the category is missing or
        // its list is null or empty.
        return findCategory(category) == null || ListUtils.listOrEmpty(findCategory(category).getFilterInfoList()).isEmpty() ? null : findCategory(category).getFilterInfoList().get(0);
    }

    public void addFilterInfo(FilterInfo filterInfo){
        // Records the choice in whichever set online selects. Example: with categories [a, b, c]
        // and online ids {a=1, c=7}, the saved list is [1, 7], in category order with b skipped.
        getActiveCategoryIds().put(filterInfo.getCategory(),filterInfo.getResourceId());
        // 保存到手机
        if(online) {
            List<Long> newCategoryIds = new ArrayList<>();
            for (FilterCategory category: categories){
                if (categoryIds.get(category.getCategory()) != null)
                   newCategoryIds.add(categoryIds.get(category.getCategory()));
            }
            EffectUtils.saveCheckedIds(newCategoryIds);
        }
        // Also indexes the entry by detail type and by category for later lookup.
        putFilterInfo(filterInfo);
    }

    public void setFilterStruct(FilterStruct struct) {
        filterStruct = struct;
    }

    public FilterStruct getFilterStruct() {
        return filterStruct;
    }

    // 单纯把filterinfo 放进缓存类中 方便查找
    public void putFilterInfo(FilterInfo filterInfo) {
        if (online) {
            detailInfoMap.put(filterInfo.getDetailType(), filterInfo);
            categoryInfoMap.put(filterInfo.getCategory(), filterInfo);
        } else {
            offlineDetailInfoMap.put(filterInfo.getDetailType(), filterInfo);
            offlineCategoryInfoMap.put(filterInfo.getCategory(), filterInfo);
        }
    }
    /**
     * With opType 2, the new state is copied into the instance already held in idInfoMap, so code
     * holding that object sees the update; an id not in the map changes nothing there.
     */
    public void updateFilterInfo(int opType,FilterInfo filterInfo){
        // 更新下载状态
        if (opType == 2) {
            if (idInfoMap == null || filterInfo == null)
                return;
            FilterInfo fInfo = idInfoMap.get(filterInfo.getResourceId());
            if (fInfo != null) {
                fInfo.copy(filterInfo);
            }
        }

        if (filterInfo.getDownloadStatus() == 3 && filterInfo.getDetailType() == 5) { // 下载成功的收藏列表
            // The contains check keeps each favourite id only once.
            if (!favoriteIds.contains(filterInfo.getResourceId())) {
                favoriteIds.add(filterInfo.getResourceId()); // 更新内存中的收藏列表
            }
        }
    }
}
