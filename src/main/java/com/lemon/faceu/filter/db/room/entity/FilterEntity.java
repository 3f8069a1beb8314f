/*
 * Holds one filterV2 row as a mutable object, with each annotated field mapped by Room to a
 * column. Setters store whatever they receive, null included. Every getter returns the stored
 * field only after passing it through a ListUtils nonNull helper, so callers get the helper's
 * result rather than the raw field. id and countryCode together identify a row, matching the
 * table's two-column primary key.
 */
package com.lemon.faceu.filter.db.room.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.room.utils.ListUtils;

@Entity
public class FilterEntity {

    @ColumnInfo
    @NonNull
    protected Long id;
    @ColumnInfo
    protected String unzipUrl;
    @ColumnInfo
    protected Integer useStatus;
    @ColumnInfo
    protected String category;
    @ColumnInfo
    protected Integer categoryCode;
    @ColumnInfo
    protected String displayName;
    @ColumnInfo
    protected Long version;
    @ColumnInfo
    protected Integer type;
    @ColumnInfo
    protected String zipUrl;
    @ColumnInfo
    protected String md5;
    @ColumnInfo
    protected String name;
    @ColumnInfo
    protected Long updateVersion;
    @ColumnInfo
    protected Long updateFailTime;
    @ColumnInfo
    protected Integer downloaded;
    @ColumnInfo
    protected String icon;
    @ColumnInfo
    protected String iconSelected;
    /**
     * The Boolean flags are stored in INTEGER columns. Because they are boxed, a null flag is
     * written as SQL NULL, not as 0.
     */
    @ColumnInfo
    protected Boolean autoDown;
    /**
     * isNone starts as false, so a newly built entity reads as not-none until a setter or a loaded
     * row overwrites it.
     */
    @ColumnInfo
    protected Boolean isNone = false;
    @ColumnInfo
    protected Long useTime;
    @ColumnInfo
    protected Integer isNew;
    @ColumnInfo
    protected Long downloadTime;
    @ColumnInfo
    protected Long collectionTime;
    @ColumnInfo
    protected String subtitle;
    /**
     * isVisible starts as true, so new entities are visible by default. setVisible(null) still
     * stores null.
     */
    @ColumnInfo
    protected Boolean isVisible = true;
    @ColumnInfo
    @NonNull
    protected String countryCode;
    @ColumnInfo
    protected String slideConfig;
    /**
     * labelId is a plain INTEGER column. The table declares no foreign key, so nothing in the
     * schema ties it to a filter_label_info row.
     */
    @ColumnInfo
    protected Long labelId;

    public Long getId() {
        return ListUtils.nonNullLong(id);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUnzipUrl() {
        return ListUtils.nonNullString(unzipUrl);
    }

    public void setUnzipUrl(String unzipUrl) {
        this.unzipUrl = unzipUrl;
    }

    public Integer getUseStatus() {
        return ListUtils.nonNullInteger(useStatus);
    }

    public void setUseStatus(Integer useStatus) {
        this.useStatus = useStatus;
    }

    public String getCategory() {
        return ListUtils.nonNullString(category);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getCategoryCode() {
        return ListUtils.nonNullInteger(categoryCode);
    }

    public void setCategoryCode(Integer categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getDisplayName() {
        return ListUtils.nonNullString(displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getVersion() {
        return ListUtils.nonNullLong(version);
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getType() {
        return ListUtils.nonNullInteger(type);
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getZipUrl() {
        return ListUtils.nonNullString(zipUrl);
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getMd5() {
        return ListUtils.nonNullString(md5);
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return ListUtils.nonNullString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUpdateVersion() {
        return ListUtils.nonNullLong(updateVersion);
    }

    public void setUpdateVersion(Long updateVersion) {
        this.updateVersion = updateVersion;
    }

    public Long getUpdateFailTime() {
        return ListUtils.nonNullLong(updateFailTime);
    }

    public void setUpdateFailTime(Long updateFailTime) {
        this.updateFailTime = updateFailTime;
    }

    public Integer getDownloaded() {
        return ListUtils.nonNullInteger(downloaded);
    }

    public void setDownloaded(Integer downloaded) {
        this.downloaded = downloaded;
    }

    public String getIcon() {
        return ListUtils.nonNullString(icon);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSelected() {
        return ListUtils.nonNullString(iconSelected);
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public Boolean getAutoDown() {
        return ListUtils.nonNullBoolean(autoDown);
    }

    public void setAutoDown(Boolean autoDown) {
        this.autoDown = autoDown;
    }

    public Boolean getIsNone() {
        return ListUtils.nonNullBoolean(isNone);
    }

    public void setIsNone(Boolean isNone) {
        this.isNone = isNone;
    }

    public Long getUseTime() {
        return ListUtils.nonNullLong(useTime);
    }

    public void setUseTime(Long useTime) {
        this.useTime = useTime;
    }

    public Integer getIsNew() {
        return ListUtils.nonNullInteger(isNew);
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public Long getDownloadTime() {
        return ListUtils.nonNullLong(downloadTime);
    }

    public void setDownloadTime(Long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public Long getCollectionTime() {
        return ListUtils.nonNullLong(collectionTime);
    }

    public void setCollectionTime(Long collectionTime) {
        this.collectionTime = collectionTime;
    }

    /**
     * These accessor names differ from the field: getFilterSubTitle and setFilterSubTitle read and
     * write subtitle.
     */
    public String getFilterSubTitle() {
        return ListUtils.nonNullString(subtitle);
    }

    public void setFilterSubTitle(String subTitle) {
        this.subtitle = subTitle;
    }

    /**
     * This Boolean accessor is named isVisible() rather than getIsVisible(), and its setter is
     * setVisible.
     */
    public Boolean isVisible() {
        return ListUtils.nonNullBoolean(isVisible);
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }

    public String getCountryCode() {
        return ListUtils.nonNullString(countryCode);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getSlideConfig() {
        return ListUtils.nonNullString(slideConfig);
    }

    public void setSlideConfig(String slideConfig) {
        this.slideConfig = slideConfig;
    }

    public Long getLabelId() {
        return ListUtils.nonNullLong(labelId);
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }
}
