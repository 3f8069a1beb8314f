/*
 * Represents one filter label and moves it between three forms. convertFrom reads it from a
 * database Cursor, getDatabaseContentValues writes it to ContentValues, and fastjson reads and
 * writes JSON through the JSONField-annotated accessors. The FIELD_ constants are the column keys
 * shared by the two database paths.
 */
package com.lemon.faceu.filter.db.room.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.content.ContentValues;

import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.common.room.utils.ListUtils;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;

@Entity
public class FilterLabelInfo {

    /**
     * The column key for labelId is "id", which is the filter_label_info primary-key column. The
     * JSON key on setLabelId is label_id instead.
     */
    public static final String FIELD_LABEL_id = "id";
    public static final String FIELD_REMARK_NAME = "remark_name";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_INSERT_ORDER = "insert_order";

    @ColumnInfo
    protected Long labelId;
    @ColumnInfo
    protected String remarkName;
    @ColumnInfo
    protected String displayName;
    @ColumnInfo
    protected String category;
    @ColumnInfo
    protected Integer insertOrder;

    /**
     * Reads the five columns by name from the cursor's current row. Any exception is rethrown as
     * CursorConvertException carrying only the original message; one example is getColumnIndex
     * returning -1 for a missing name.
     */
    public void convertFrom(android.database.Cursor cursor) throws CursorConvertException{
        try {
            setLabelId(cursor.getLong(cursor.getColumnIndex(FIELD_LABEL_id)));
            setRemarkName(cursor.getString(cursor.getColumnIndex(FIELD_REMARK_NAME)));
            setDisplayName(cursor.getString(cursor.getColumnIndex(FIELD_DISPLAY_NAME)));
            setCategory(cursor.getString(cursor.getColumnIndex(FIELD_CATEGORY)));
            setInsertOrder(cursor.getInt(cursor.getColumnIndex(FIELD_INSERT_ORDER)));
        } catch (Exception exc) {
            throw new CursorConvertException("CursorConvertException on EffectInfo, " + exc.getMessage());
        }
    }

    /**
     * Values come from the getters, so every field passes through the ListUtils helpers first. The
     * keys match the ones convertFrom reads, so a row can round-trip.
     */
    public ContentValues getDatabaseContentValues() {
        ContentValues result = new ContentValues();
        result.put(FIELD_LABEL_id, getLabelId());
        result.put(FIELD_CATEGORY, getCategory());
        result.put(FIELD_REMARK_NAME, getRemarkName());
        result.put(FIELD_DISPLAY_NAME, getDisplayName());
        result.put(FIELD_INSERT_ORDER, getInsertOrder());

        return result;
    }


    public FilterLabelInfo() {

    }

    public Long getLabelId() {
        return ListUtils.nonNullLong(labelId);
    }

    /**
     * fastjson fills labelId from the JSON key label_id. category and insertOrder carry no
     * annotation and use fastjson's default property names.
     */
    @JSONField(name = "label_id")
    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    public String getRemarkName() {
        return ListUtils.nonNullString(remarkName);
    }

    @JSONField(name = "remark_name")
    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    @JSONField(name = "display_name")
    public String getDisplayName() {
        return ListUtils.nonNullString(displayName);
    }

    @JSONField(name = "display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategory() {
        return ListUtils.nonNullString(category);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getInsertOrder() {
        return ListUtils.nonNullInteger(insertOrder);
    }

    public void setInsertOrder(Integer insertOrder) {
        this.insertOrder = insertOrder;
    }

    /**
     * toString prints the raw fields rather than the getters, so unset values show as null.
     */
    @Override
    public String toString() {
        return "FilterLabelInfo{" +
                "category='" + category + '\'' +
                ", labelId=" + labelId +
                ", remarkName='" + remarkName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", insertOrder=" + insertOrder +
                '}';
    }
}
