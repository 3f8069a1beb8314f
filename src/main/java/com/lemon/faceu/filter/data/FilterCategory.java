package com.lemon.faceu.filter.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the filter panel (filter, beautify, body_reshape, makeup tags ...). The server's
 * category_list fills the lists; FilterManager fills category and displayName locally.
 */
public class FilterCategory {
    @JSONField(name = "category")
    public String category;
    @JSONField(serialize = false, deserialize = false)
    private String displayName;
    @JSONField(serialize = false, deserialize = false)
    private int icon;
    @JSONField(serialize = false, deserialize = false)
    private int selectIcon;
    @JSONField(name = "filter_list")
    private List<FilterInfo> filterInfoList;
    @JSONField(serialize = false, deserialize = false)
    private List<Long> filterInfoOrderList = new ArrayList<>();
    @JSONField(name = "label_list")
    private List<FilterLabelInfo> filterLabelInfoList;
    @JSONField(name = "favorite_list")
    private List<Long> favoriteList;
    @JSONField(name = "default_select_id")
    private long defaultSelectId;
    @JSONField(name = "default_label")
    private long defaultLabel;

    public FilterCategory() {
    }

    /** A copy whose lists can change without touching the original's. */
    public FilterCategory(FilterCategory other) {
        category = other.category;
        displayName = other.displayName;
        icon = other.icon;
        selectIcon = other.selectIcon;
        filterInfoList = other.filterInfoList == null ? null : new ArrayList<>(other.filterInfoList);
        filterInfoOrderList = other.filterInfoOrderList == null ? null : new ArrayList<>(other.filterInfoOrderList);
        filterLabelInfoList = other.filterLabelInfoList == null ? null : new ArrayList<>(other.filterLabelInfoList);
        favoriteList = other.favoriteList == null ? null : new ArrayList<>(other.favoriteList);
        defaultSelectId = other.defaultSelectId;
        defaultLabel = other.defaultLabel;
    }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }

    public int getSelectIcon() { return selectIcon; }
    public void setSelectIcon(int selectIcon) { this.selectIcon = selectIcon; }

    public List<FilterInfo> getFilterInfoList() { return filterInfoList; }
    public void setFilterInfoList(List<FilterInfo> filterInfoList) { this.filterInfoList = filterInfoList; }

    public List<Long> getFilterInfoOrderList() { return filterInfoOrderList; }
    public void setFilterInfoOrderList(List<Long> filterInfoOrderList) { this.filterInfoOrderList = filterInfoOrderList; }

    public List<FilterLabelInfo> getFilterLabelInfoList() { return filterLabelInfoList; }
    public void setFilterLabelInfoList(List<FilterLabelInfo> filterLabelInfoList) { this.filterLabelInfoList = filterLabelInfoList; }

    public List<Long> getFavoriteList() { return favoriteList; }
    public void setFavoriteList(List<Long> favoriteList) { this.favoriteList = favoriteList; }

    public long getDefaultSelectId() { return defaultSelectId; }
    public void setDefaultSelectId(long defaultSelectId) { this.defaultSelectId = defaultSelectId; }

    public long getDefaultLabel() { return defaultLabel; }
    public void setDefaultLabel(long defaultLabel) { this.defaultLabel = defaultLabel; }

    public boolean isFilterType() { return "filter".equals(category); }
    public boolean isBeautifyType() { return "beautify".equals(category); }
    public boolean isBodyType() { return "body_reshape".equals(category); }
    public boolean isSkinType() { return "skin".equals(category); }
    public boolean isComplexionType() { return "complexion".equals(category); }
    public boolean isNewComplexionGroup() { return "complexion".equals(category); }
}
