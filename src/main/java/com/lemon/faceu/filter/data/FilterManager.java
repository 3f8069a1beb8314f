/*
 * A process-wide singleton holds the category list. It builds beautify, body-reshape, filter and
 * makeup categories, then "white" and "wrinkles_teeth", each with its display name and its saved
 * filter order. `updateFilterInfoOrders` records new orders both in memory and in preferences.
 * `getFilterCategoryList` and `setFilterCategoryList` reach the shared list under the instance
 * lock.
 */
package com.lemon.faceu.filter.data;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.common.effectstg.BeautifyCategories;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lm.components.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    /**
     * The holder class creates the instance once, on the first call, under the JVM's
     * class-initialization lock.
     */
    public static FilterManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Held under `this` in the public accessors. Copies of the list share the same
     * `FilterCategory` objects.
     */
    private List<FilterCategory> mFilterCategoryList;

    private FilterCategoryStorage categoryStorage;

    private Context context;

    public FilterManager() {
        context = AppSettings.getInstance().getContext();
        categoryStorage = new FilterCategoryStorage(context);
        initCategories();
    }

    private static class InstanceHolder {
        private static FilterManager INSTANCE = new FilterManager();
    }

    /**
     * For each category with a filter list, collects the resource ids in order and joins them with
     * commas: ids 5, 9, 12 give "5,9,12". Categories with a null list are skipped. The order is
     * then set on every held category with the same name, on the passed category, and in storage.
     */
    public void updateFilterInfoOrders(List<FilterCategory> categoryList) {
        if (null == categoryList || categoryList.isEmpty()) {
            return;
        }

        for (FilterCategory e : categoryList) {
            List<Long> orderList = new ArrayList<>();
            List<FilterInfo> list = e.getFilterInfoList();
            if (null == list) {
                continue;
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); ++i) {
                long id = list.get(i).getResourceId();
                orderList.add(id);
                builder.append(id);
                // Leaves no trailing comma, so `loadCategoryOrder` gets no empty piece when it
                // splits on ",".
                if (i < list.size() - 1) {
                    builder.append(",");
                }
            }

            // Locks only while touching the shared list; the storage write happens outside the
            // lock.
            synchronized (this) {
                for (FilterCategory category : mFilterCategoryList) {
                    if (category.getCategory().equals(e.getCategory())) {
                        category.setFilterInfoOrderList(orderList);
                    }
                }
            }
            e.setFilterInfoOrderList(orderList);
            categoryStorage.saveValue(e.getCategory(), builder.toString());
        }
    }

    /**
     * The order in which categories are appended here is the order `getFilterCategoryList`
     * returns.
     */
    private void initCategories() {
        mFilterCategoryList = new ArrayList<>();
        String categories[];

        // 塑形
        categories = BeautifyCategories.Categories.getBeautifyTypes();
        for (String e : categories) {
            FilterCategory category = new FilterCategory();
            category.category = e;
            setCategoryDisplayName(context, category);
            mFilterCategoryList.add(category);
        }

        // 美体
        categories = BeautifyCategories.Categories.getBodyReshapeTypes();
        for (String e : categories) {
            FilterCategory category = new FilterCategory();
            category.category = e;
            setCategoryDisplayName(context, category);
            mFilterCategoryList.add(category);
        }

        // 特效: 滤镜
        categories = BeautifyCategories.Categories.getFilterTypes();
        for (String e : categories) {
            FilterCategory category = new FilterCategory();
            category.category = e;
            setCategoryDisplayName(context, category);
            mFilterCategoryList.add(category);
        }

        // 彩妆
        categories = BeautifyCategories.Categories.getMakeupTypes();
        for (String e : categories) {
            FilterCategory category = new FilterCategory();
            category.category = e;
            setCategoryDisplayName(context, category);
            mFilterCategoryList.add(category);
        }

        // 美白
        FilterCategory whiteCategory = new FilterCategory();
        whiteCategory.category = "white";
        setCategoryDisplayName(context, whiteCategory);
        mFilterCategoryList.add(whiteCategory);

        // 皱纹牙齿
        FilterCategory wrinkleTeethCategory = new FilterCategory();
        wrinkleTeethCategory.category = "wrinkles_teeth";
        setCategoryDisplayName(context, wrinkleTeethCategory);
        mFilterCategoryList.add(wrinkleTeethCategory);
    }

    /**
     * Each category's saved order is also restored here, during construction, right after its name
     * is resolved.
     */
    private void setCategoryDisplayName(Context context, FilterCategory category) {
        category.setDisplayName(context.getString(FilterCategoryNameMap.getCategoryNameId(category.getCategory())));
        loadCategoryOrder(category);
    }

    /**
     * Returns a new list so callers can iterate without the lock, but the category objects inside
     * are shared, so changes to them reach the singleton.
     */
    public List<FilterCategory> getFilterCategoryList() {

        synchronized (this) {
            if (null == mFilterCategoryList) {
                return null;
            }

            return new ArrayList<>(mFilterCategoryList);
        }
    }

    /**
     * Keeps the existing list object and swaps in the caller's elements.
     */
    public void setFilterCategoryList(List<FilterCategory> list) {
        synchronized (this) {
            if (null != mFilterCategoryList) {
                mFilterCategoryList.clear();
                mFilterCategoryList.addAll(list);
            }
        }
    }

    /**
     * Turns a saved "5,9,12" into [5, 9, 12]. Nothing changes when no order is stored.
     */
    private void loadCategoryOrder(FilterCategory category) {
        if (null == category || TextUtils.isEmpty(category.getCategory())) {
            return;
        }

        String result = categoryStorage.getValue(category.getCategory());
        if (TextUtils.isEmpty(result)) {
            return;
        }

        String[] split = result.split(",");

        List<Long> list = new ArrayList<>();
        for (String e : split) {
            list.add(StringUtils2.parseLong(e));
        }
        category.setFilterInfoOrderList(list);
    }

    // 获取默认的组合滤镜
    public long getDefaultLabelId(String category){
        // Looks through the singleton's category list and returns the default label of the first
        // category whose name matches. An empty name, a null list or no match gives 0.
        if(TextUtils.isEmpty(category)){
            return 0;
        }

        List<FilterCategory> categoryList = getInstance().getFilterCategoryList();
        if(categoryList == null){
            return 0;
        }

        for(FilterCategory e: categoryList){
            if (null == e || !category.equals(e.getCategory())){
                continue;
            }

            return e.getDefaultLabel();
        }

        return 0;
    }
}
