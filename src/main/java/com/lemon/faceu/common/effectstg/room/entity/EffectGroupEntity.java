/*
 * Holds one effect group both as a Room row and as a fastjson object. Every field carries
 * @ColumnInfo, groupId is the @PrimaryKey, and @JSONField binds most fields to a JSON key that
 * differs from the field name, such as id to groupId and seconds to items. Getters pass values
 * through ListUtils nonNull helpers, with the single exception of getItems, which returns items
 * raw.
 */
package com.lemon.faceu.common.effectstg.room.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.common.room.utils.ListUtils;

import java.util.List;

public class EffectGroupEntity {
    /**
     * The JSON key id fills groupId, which is also the Room primary key.
     */
    @ColumnInfo
    @PrimaryKey
    @JSONField(
            name = "id"
    )
    protected Long groupId;
    @ColumnInfo
    @JSONField(
            name = "name"
    )
    protected String groupName;
    @ColumnInfo
    @JSONField(
            name = "display_name"
    )
    protected String disPlayName;
    @ColumnInfo
    @JSONField(
            name = "icon"
    )
    protected String iconUrl;
    @ColumnInfo
    @JSONField(
            name = "icon_selected"
    )
    protected String selIconUrl;
    /**
     * The JSON key for this list is seconds, not items. The field starts as null.
     */
    @ColumnInfo
    @JSONField(
            name = "seconds"
    )
    protected List<Long> items = null;
    @ColumnInfo
    @JSONField(
            name = "filter_type"
    )
    protected Integer filterType;
    @ColumnInfo
    @JSONField(
            name = "filter_level"
    )
    protected Integer filterLevel;
    @ColumnInfo
    @JSONField(
            name = "icon_size"
    )
    protected Integer iconSize;
    @ColumnInfo
    protected Integer insertOrder;
    /**
     * defaultId is bound to the JSON key checked_id, and traceId below to trace_id.
     */
    @ColumnInfo
    @JSONField(name = "checked_id")
    protected Long defaultId;
    @ColumnInfo
    @JSONField(name = "trace_id")
    protected String traceId;

    public EffectGroupEntity() {
    }

    public Long getGroupId() {
        return ListUtils.nonNullLong(this.groupId);
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return ListUtils.nonNullString(this.groupName);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDisPlayName() {
        return ListUtils.nonNullString(this.disPlayName);
    }

    public void setDisPlayName(String disPlayName) {
        this.disPlayName = disPlayName;
    }

    public String getIconUrl() {
        return ListUtils.nonNullString(this.iconUrl);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSelIconUrl() {
        return ListUtils.nonNullString(this.selIconUrl);
    }

    public void setSelIconUrl(String selIconUrl) {
        this.selIconUrl = selIconUrl;
    }

    /**
     * Returns the stored list directly, with no ListUtils helper, so it is null on a new instance
     * and whenever setItems was given null. Callers must check for null before iterating.
     */
    public List<Long> getItems() {
        return this.items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    public Integer getFilterType() {
        return ListUtils.nonNullInteger(this.filterType);
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public Integer getFilterLevel() {
        return ListUtils.nonNullInteger(this.filterLevel);
    }

    public void setFilterLevel(Integer filterLevel) {
        this.filterLevel = filterLevel;
    }

    public Integer getIconSize() {
        return ListUtils.nonNullInteger(this.iconSize);
    }

    public void setIconSize(Integer iconSize) {
        this.iconSize = iconSize;
    }

    public Integer getInsertOrder() {
        return ListUtils.nonNullInteger(this.insertOrder);
    }

    public void setInsertOrder(Integer insertOrder) {
        this.insertOrder = insertOrder;
    }

    public Long getDefaultId() {
        return ListUtils.nonNullLong(this.defaultId);
    }

    public void setDefaultId(Long defaultId) {
        this.defaultId = defaultId;
    }

    public String getTraceId() {
        return ListUtils.nonNullString(this.traceId);
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
