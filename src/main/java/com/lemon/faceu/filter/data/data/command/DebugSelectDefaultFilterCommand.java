/*
 * Rebuilds the per-category selection map from the FilterDataStore handed to attach, persists it
 * through EffectUtils and applies it through FilterDataManager. execute indexes the store's info
 * groups and restores saved ids, then falls back to category defaults when nothing was restored.
 * It next resets hair coloring once, drops body_reshape when advanced features are off, takes
 * beautify and skin from the beauty manager and revalidates the filter entry before saving and
 * applying. attach or setSession must run before execute.
 */
package com.lemon.faceu.filter.data.data.command;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.BeautyTypeManager;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDataStore;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.version.VersionConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：选择默认选择的滤镜列表
 */
public class DebugSelectDefaultFilterCommand implements Command<Object>, DataConsumer<FilterDataStore> {

    /**
     * Set through attach or setSession and read by both execute and applyDefaultFilter.
     */
    private FilterDataStore session;

    @Override
    public void attach(AbstractDataHolder dataHolder) {
        setSession((FilterDataStore) dataHolder);
    }

    @Override
    public Object run() {
        return execute();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    public void setSession(FilterDataStore session) {
        this.session = session;
    }

    public Void execute() {
        //get data from session
        // Runs before categories is used by index; it returns the session's array when
        // hideBodyReshape is off or the array is null, else a copy without body_reshape.
        FilterCategory[] categories = fixCategoryOrder(session.getCategories());
        HashMap<String, Long> nameIdMap = session.getCategoryIds();
        List<FilterInfo[]> groups = session.getInfoGroups();
        LongSparseArray<FilterInfo> idInfoMap = session.getIdInfoMap();

        if (categories.length != 0) {
            // Maps each resource id to the name of the category whose group holds it, so that
            // saved ids below can be routed back to a category.
            HashMap<Long, String> idCategoryMap = new HashMap<>(10);
            // Group i is taken to belong to the session's category i, so groups must not
            // outnumber the session's categories. This also fills the session's own id map, which
            // the fallback below reads.
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).length; j++) {
                    idCategoryMap.put(groups.get(i)[j].getResourceId(), session.getCategories()[i].getCategory());
                    idInfoMap.put(groups.get(i)[j].getResourceId(), groups.get(i)[j]);
                }
            }
            // Each saved id whose category is known and is not a beautify type replaces that
            // category's entry, and unknown ids are dropped. For saved [101, 205], with 101 in the
            // filter group and 205 in no group, only filter -> 101 is added. A later saved id in
            // the same category overwrites an earlier one.
            List<Long> effectIdList = EffectUtils.loadCheckedIds();
            for (int i = 0; i < effectIdList.size(); i++) {
                String effectName = idCategoryMap.get(effectIdList.get(i));
                if (effectName != null && !EffectUtils.isBeautifyType(effectName)) {
                    nameIdMap.put(effectName, effectIdList.get(i));
                }
            }
            // This fallback runs only when the map is still empty. Each category takes its default
            // select id if the store's id map has it, otherwise the resource id of its first info;
            // a category with neither gets no entry.
            if (nameIdMap.size() == 0) {
                for (FilterCategory category : categories) {
                    if (category != null) {
                        if (session.getIdInfoMap().get(category.getDefaultSelectId()) != null) {
                            Logger2.d("TestTag", category.getDefaultSelectId() + "," + category.getCategory());
                            nameIdMap.put(category.getCategory(), category.getDefaultSelectId());
                        } else if (category.getFilterInfoList() != null
                                && !category.getFilterInfoList().isEmpty()
                                && category.getFilterInfoList().get(0) != null) {
                            nameIdMap.put(category.getCategory(), category.getFilterInfoList().get(0).getResourceId());
                            Logger2.d("TestTag", "2-->" + category.getCategory() + "," + category.getFilterInfoList().get(0).getResourceId());
                        } else {
                            category.getFilterInfoList();
                            Logger2.d("TestTag", "3-->" + category.getCategory());
                        }
                    }
                }
            }

            //仅首次重置染发的选中项
            if (!session.getUseCache()) {
                // Runs once per store: the first pass overwrites the hair coloring entry with the
                // id registered for that name, then sets the flag so later passes keep what was
                // restored.
                nameIdMap.put("hair coloring", EffectUtils.getIdByName("hair coloring"));
                session.setUseCache(true);
            }

            //不可用时移除body_reshape的选中项
            if (!AppSettings.getInstance().canUseAdvancedFeatures()) {
                // Removed before saving, so a body_reshape id is neither persisted nor applied
                // while advanced features are unavailable.
                nameIdMap.remove("body_reshape");
            }

            //应用美颜管理器中的美型与美肤选择
            BeautyTypeManager beautyTypeManager = FilterDataManager.getInstance().getPrimaryFilterSet();
            // When the primary set exists, its skin info overrides beautify and skin, whatever was
            // restored or defaulted above.
            if (null != beautyTypeManager){
                //美型类目直接通过skinInfo获取
                nameIdMap.put("beautify",beautyTypeManager.getSkinInfo().typeId);
                //美肤类目直接通过skinInfo获取
                nameIdMap.put("skin",beautyTypeManager.getSkinInfo().skinId);
            }

            //处理默认选中的滤镜
            applyDefaultFilter(nameIdMap);
            //foreach to list
            List<Long> needSavedValues = new ArrayList<>();
            // Saved ids follow the category order, possibly with body_reshape removed, one per
            // category that has an entry. Keys that match no category name are not persisted.
            for (FilterCategory category : categories) {
                if (nameIdMap.get(category.getCategory()) != null) {
                    needSavedValues.add(nameIdMap.get(category.getCategory()));
                }
            }
            EffectUtils.saveCheckedIds(needSavedValues);
        }

        // With no categories nothing was saved, and the panel is neither cleared nor updated.
        if (categories.length == 0) {
            return null;
        }

        // The panel is cleared before the map is applied through updateSelectedByCategories with
        // false.
        FilterDataManager.getInstance().getFilterPanel().clear();

        //apply filter change
        FilterDataManager.getInstance().updateSelectedByCategories(false, nameIdMap);
        return null;
    }

    /**
     * Once body_reshape is found, each later element moves one slot left, leaving a duplicate last
     * slot that the final copy trims: [a, body_reshape, b, c] becomes [a, b, c, c], then [a, b,
     * c]. Only the first body_reshape is dropped, and a second one shifts like any other entry.
     */
    private FilterCategory[] fixCategoryOrder(FilterCategory[] categories) {
        if (!VersionConfig.hideBodyReshape || null == categories) {
            return categories;
        }

        categories = Arrays.copyOf(categories, categories.length);
        int bodyReshapeIndex = -1;
        for (int i = 0; i < categories.length; ++i) {
            if (bodyReshapeIndex >= 0) {
                if (i > bodyReshapeIndex) {
                    categories[i - 1] = categories[i];
                }
            } else {
                if (TextUtils.equals(categories[i].getCategory(), "body_reshape")) {
                    bodyReshapeIndex = i;
                }
            }
        }

        if (bodyReshapeIndex >= 0) {
            categories = Arrays.copyOf(categories, categories.length - 1);
        }
        return categories;
    }

    /**
     * Settles the filter entry by the first of three tests that holds. It keeps the current id if
     * FilterStorageV2 finds it visible with use status 1, else takes the stored system default id
     * under the same test, else takes the filter category's first info. With no filter key,
     * nothing changes.
     */
    private void applyDefaultFilter(Map<String, Long> checkedMap) {
        // 当前内存中已记录的滤镜信息
        Long currFilter = checkedMap.get("filter");
        if (currFilter == null) {
            return;
        }
        FilterInfo currInfo = FilterStorageV2.getInstance().getFilterById(currFilter);
        if (currInfo != null && currInfo.isVisible()) {
            if (currInfo.getUseStatus() ==  1) {
                // 已经选中的滤镜信息有效就不再变更选中状态
                return;
            }
        }

        // 从配置中获取服务端配置的默认选中的滤镜信息id
        long defaultFilterId = KVSysConfigStorage.getInstance().getLong(
                "sys_default_filter_checked_id", 0L);
        Logger2.i("SelectDefaultFilterCommand", "defaultFilterId->" + defaultFilterId);
        FilterInfo defaultInfo = null;
        // The key reads as 0 when absent, and any value of 0 or less skips the lookup and falls
        // through to the first-info fallback.
        if (defaultFilterId > 0L) {
            defaultInfo = FilterStorageV2.getInstance().getFilterById(defaultFilterId);
        }
        Logger2.i("SelectDefaultFilterCommand", "defaultFilterInfo->" + defaultInfo);
        if (defaultInfo != null && defaultInfo.isVisible()) {
            if (defaultInfo.getUseStatus() ==  1) {
                // 把默认选中的滤镜替换掉内存中的选中滤镜
                checkedMap.put("filter", defaultFilterId);
                return;
            }
        }

        // 把不显示的滤镜信息，重置为滤镜类目中的第一个
        FilterCategory filterCategory = session.findCategory("filter");
        // If the filter category or its first info is missing, the current id stays, even when it
        // was invisible or had another use status.
        if (filterCategory == null
                || filterCategory.getFilterInfoList() == null
                || filterCategory.getFilterInfoList().isEmpty()
                || filterCategory.getFilterInfoList().get(0) == null) {
            return;
        }
        checkedMap.put("filter", session.findCategory(
                "filter").getFilterInfoList().get(0).getResourceId());
    }
}
