package com.lemon.faceu.common.effectstg;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One filter (or beauty/body/makeup item) of the filter list. Each setter marks its column in the
 * bit mask, so getDatabaseContentValues() writes only what was changed since resetMask(). Field
 * names in the server list are given by the JSONField names; columns are those of table filterV2.
 */
public class FilterInfo {
    public static final long MASK_ID = 0x1;
    public static final long MASK_UNZIP_URL = 0x2;
    public static final long MASK_USE_STATUS = 0x4;
    public static final long MASK_CATEGORY = 0x8;
    public static final long MASK_DISPLAY_NAME = 0x1000;
    public static final long MASK_VERSION = 0x20;
    public static final long MASK_TYPE = 0x40;
    public static final long MASK_ZIP_URL = 0x80;
    public static final long MASK_MD5 = 0x100;
    public static final long MASK_NAME = 0x200;
    public static final long MASK_UPDATE_VERSION = 0x400;
    public static final long MASK_UPDATE_FAIL_TIME = 0x800;
    /** The bit the panels and beauty bars read as a download state change. */
    public static final long MASK_DOWNLOADED = 0x10;
    public static final long MASK_ICON = 0x2000;
    public static final long MASK_ICON_SELECTED = 0x4000;
    public static final long MASK_AUTO_DOWN = 0x8000;
    public static final long MASK_IS_NONE = 0x10000;
    public static final long MASK_USE_TIME = 0x20000;
    public static final long MASK_IS_NEW = 0x40000;
    public static final long MASK_DOWNLOAD_TIME = 0x80000;
    public static final long MASK_COLLECTION_TIME = 0x100000;
    public static final long MASK_SUBTITLE = 0x200000;
    public static final long MASK_VISIBLE = 0x400000;
    public static final long MASK_SLIDE_CONFIG = 0x800000;
    public static final long MASK_LABEL_ID = 0x1000000;
    private static final long MASK_ALL = 0x1ffffff;

    @JSONField(name = "resource_id")
    private long resourceId;
    @JSONField(serialize = false, deserialize = false)
    private String unzipUrl;
    @JSONField(serialize = false, deserialize = false)
    private int useStatus;
    @JSONField(name = "category")
    private String category;
    @JSONField(name = "display_name")
    private String displayName;
    @JSONField(name = "version")
    private long version;
    @JSONField(name = "type")
    private int detailType;
    @JSONField(name = "zip_url")
    private String zipUrl;
    @JSONField(name = "md5")
    private String md5;
    @JSONField(name = "name")
    private String name;
    @JSONField(serialize = false, deserialize = false)
    private long updateVersion;
    @JSONField(serialize = false, deserialize = false)
    private long updateFailTime;
    @JSONField(serialize = false, deserialize = false)
    private int downloadStatus;
    @JSONField(name = "icon")
    private String icon;
    @JSONField(name = "icon_selected")
    private String iconSelected;
    @JSONField(name = "auto_download")
    private boolean autoDownload;
    @JSONField(name = "is_none")
    private boolean isNone;
    @JSONField(serialize = false, deserialize = false)
    private long useTime;
    @JSONField(name = "is_new")
    private int isNew;
    @JSONField(serialize = false, deserialize = false)
    private long downloadTime;
    @JSONField(serialize = false, deserialize = false)
    private long collectionTime;
    @JSONField(name = "subtitle")
    private String filterSubTitle;
    @JSONField(serialize = false, deserialize = false)
    private boolean visible = true;
    @JSONField(name = "slider_config")
    private String sliderConfig;
    @JSONField(name = "label_id")
    private long labelId;
    @JSONField(name = "sub_category")
    private boolean subCategory;

    @JSONField(serialize = false, deserialize = false)
    private int iconResId;
    @JSONField(serialize = false, deserialize = false)
    private int iconSelectedResId;

    private long bitMask;

    public FilterInfo() {
    }

    public FilterInfo(FilterInfo other) {
        copy(other);
    }

    /** Takes every value and the mask of other. */
    public FilterInfo copy(FilterInfo other) {
        resourceId = other.resourceId;
        unzipUrl = other.unzipUrl;
        useStatus = other.useStatus;
        category = other.category;
        displayName = other.displayName;
        version = other.version;
        detailType = other.detailType;
        zipUrl = other.zipUrl;
        md5 = other.md5;
        name = other.name;
        updateVersion = other.updateVersion;
        updateFailTime = other.updateFailTime;
        downloadStatus = other.downloadStatus;
        icon = other.icon;
        iconSelected = other.iconSelected;
        autoDownload = other.autoDownload;
        isNone = other.isNone;
        useTime = other.useTime;
        isNew = other.isNew;
        downloadTime = other.downloadTime;
        collectionTime = other.collectionTime;
        filterSubTitle = other.filterSubTitle;
        visible = other.visible;
        sliderConfig = other.sliderConfig;
        labelId = other.labelId;
        subCategory = other.subCategory;
        iconResId = other.iconResId;
        iconSelectedResId = other.iconSelectedResId;
        bitMask = other.bitMask;
        return this;
    }

    @JSONField(serialize = false, deserialize = false)
    public ContentValues getDatabaseContentValues() {
        ContentValues values = new ContentValues();
        long mask = bitMask;
        if ((mask & MASK_ID) != 0) values.put("id", resourceId);
        if ((mask & MASK_UNZIP_URL) != 0) values.put("unzip_url", unzipUrl);
        if ((mask & MASK_USE_STATUS) != 0) values.put("use_status", useStatus);
        if ((mask & MASK_CATEGORY) != 0) values.put("category", category);
        if ((mask & MASK_DISPLAY_NAME) != 0) values.put("display_name", displayName);
        if ((mask & MASK_VERSION) != 0) values.put("version", version);
        if ((mask & MASK_TYPE) != 0) values.put("type", detailType);
        if ((mask & MASK_ZIP_URL) != 0) values.put("zip_url", zipUrl);
        if ((mask & MASK_MD5) != 0) values.put("md5", md5);
        if ((mask & MASK_NAME) != 0) values.put("name", name);
        if ((mask & MASK_UPDATE_VERSION) != 0) values.put("update_version", updateVersion);
        if ((mask & MASK_UPDATE_FAIL_TIME) != 0) values.put("update_fail_time", updateFailTime);
        if ((mask & MASK_DOWNLOADED) != 0) values.put("downloaded", downloadStatus);
        if ((mask & MASK_ICON) != 0) values.put("icon", icon);
        if ((mask & MASK_ICON_SELECTED) != 0) values.put("click_icon", iconSelected);
        if ((mask & MASK_AUTO_DOWN) != 0) values.put("auto_down", autoDownload ? 1 : 0);
        if ((mask & MASK_IS_NONE) != 0) values.put("is_none", isNone ? 1 : 0);
        if ((mask & MASK_USE_TIME) != 0) values.put("use_time", useTime);
        if ((mask & MASK_IS_NEW) != 0) values.put("is_new", isNew);
        if ((mask & MASK_DOWNLOAD_TIME) != 0) values.put("download_time", downloadTime);
        if ((mask & MASK_COLLECTION_TIME) != 0) values.put("collection_time", collectionTime);
        if ((mask & MASK_SUBTITLE) != 0) values.put("subtitle", filterSubTitle);
        if ((mask & MASK_VISIBLE) != 0) values.put("is_visible", visible ? 1 : 0);
        if ((mask & MASK_SLIDE_CONFIG) != 0) values.put("slide_config", sliderConfig);
        if ((mask & MASK_LABEL_ID) != 0) values.put("label_id", labelId);
        return values;
    }

    @JSONField(serialize = false, deserialize = false)
    public long getBitMask() {
        return bitMask;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setBitMask(long bitMask) {
        this.bitMask = bitMask;
    }

    @JSONField(serialize = false, deserialize = false)
    public long getAllBitMask() {
        return MASK_ALL;
    }

    public void resetMask() {
        bitMask = 0;
    }

    /** A none item or one without a zip has nothing to fetch. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isNeedDownload() {
        return !isNone && !TextUtils.isEmpty(zipUrl);
    }

    public long getResourceId() { return resourceId; }
    public void setResourceId(long resourceId) { this.resourceId = resourceId; bitMask |= MASK_ID; }

    /** The folder the zip was unpacked to (column unzip_url). */
    @JSONField(serialize = false, deserialize = false)
    public String getUnzipPath() { return unzipUrl; }
    public void setUnzipUrl(String unzipUrl) { this.unzipUrl = unzipUrl; bitMask |= MASK_UNZIP_URL; }

    public int getUseStatus() { return useStatus; }
    public void setUseStatus(int useStatus) { this.useStatus = useStatus; bitMask |= MASK_USE_STATUS; }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; bitMask |= MASK_CATEGORY; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; bitMask |= MASK_DISPLAY_NAME; }

    public long getVersion() { return version; }
    public void setVersion(long version) { this.version = version; bitMask |= MASK_VERSION; }

    public int getDetailType() { return detailType; }
    public void setDetailType(int detailType) { this.detailType = detailType; bitMask |= MASK_TYPE; }

    public String getZipUrl() { return zipUrl; }
    public void setZipUrl(String zipUrl) { this.zipUrl = zipUrl; bitMask |= MASK_ZIP_URL; }

    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; bitMask |= MASK_MD5; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; bitMask |= MASK_NAME; }

    public long getUpdateVersion() { return updateVersion; }
    public void setUpdateVersion(long updateVersion) { this.updateVersion = updateVersion; bitMask |= MASK_UPDATE_VERSION; }

    public long getUpdateFailTime() { return updateFailTime; }
    public void setUpdateFailTime(long updateFailTime) { this.updateFailTime = updateFailTime; bitMask |= MASK_UPDATE_FAIL_TIME; }

    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; bitMask |= MASK_DOWNLOADED; }

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; bitMask |= MASK_ICON; }

    public String getIconSelected() { return iconSelected; }
    public void setIconSelected(String iconSelected) { this.iconSelected = iconSelected; bitMask |= MASK_ICON_SELECTED; }

    public boolean isAutoDownload() { return autoDownload; }
    public void setAutoDownload(boolean autoDownload) { this.autoDownload = autoDownload; bitMask |= MASK_AUTO_DOWN; }

    public boolean isNone() { return isNone; }
    public void setIsNone(boolean isNone) { this.isNone = isNone; bitMask |= MASK_IS_NONE; }

    public long getUseTime() { return useTime; }
    public void setUseTime(long useTime) { this.useTime = useTime; bitMask |= MASK_USE_TIME; }

    public int getIsNew() { return isNew; }
    public void setIsNew(int isNew) { this.isNew = isNew; bitMask |= MASK_IS_NEW; }

    public long getDownloadTime() { return downloadTime; }
    public void setDownloadTime(long downloadTime) { this.downloadTime = downloadTime; bitMask |= MASK_DOWNLOAD_TIME; }

    public long getCollectionTime() { return collectionTime; }
    public void setCollectionTime(long collectionTime) { this.collectionTime = collectionTime; bitMask |= MASK_COLLECTION_TIME; }

    public String getFilterSubTitle() { return filterSubTitle; }
    public void setFilterSubTitle(String filterSubTitle) { this.filterSubTitle = filterSubTitle; bitMask |= MASK_SUBTITLE; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; bitMask |= MASK_VISIBLE; }

    public String getSliderConfig() { return sliderConfig; }
    public void setSliderConfig(String sliderConfig) { this.sliderConfig = sliderConfig; bitMask |= MASK_SLIDE_CONFIG; }

    public long getLabelId() { return labelId; }
    public void setLabelId(long labelId) { this.labelId = labelId; bitMask |= MASK_LABEL_ID; }

    public boolean isSubCategory() { return subCategory; }
    public void setSubCategory(boolean subCategory) { this.subCategory = subCategory; }

    /** Local icon of an item that has no downloaded icon (the makeup group entries). */
    public int getIconResId() { return iconResId; }
    public void setIconResId(int iconResId) { this.iconResId = iconResId; }

    public int getIconSelectedResId() { return iconSelectedResId; }
    public void setIconSelectedResId(int iconSelectedResId) { this.iconSelectedResId = iconSelectedResId; }
}
