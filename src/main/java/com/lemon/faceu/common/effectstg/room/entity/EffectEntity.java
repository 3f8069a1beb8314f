/*
 * Stores the column values of one effect record: Room's @ColumnInfo marks every field as a column
 * and @PrimaryKey makes _effectId the key. An instance is built with the no-argument constructor
 * and filled through setters or, for the public fields, by direct assignment. It is then read
 * through getters. Each getter passes its field through the ListUtils helper for that field's type
 * (nonNullLong, nonNullString, nonNullInteger, nonNullBoolean or nonNullList) instead of returning
 * it raw. Most setters store their argument unchanged; setBusinessSticker and setTextSticker are
 * the only setters that convert or normalize their argument before storing it.
 */
package com.lemon.faceu.common.effectstg.room.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

import com.lemon.faceu.common.room.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectEntity {
    /**
     * The key is a boxed Long with no initializer, so it is null on a new instance until
     * set_effectId is called. get_effectId reads it only through ListUtils.nonNullLong, never as
     * the raw field.
     */
    @ColumnInfo
    @PrimaryKey
    protected Long _effectId;
    @ColumnInfo
    protected String name;
    @ColumnInfo
    protected String unzipUrl;
    @ColumnInfo
    protected Integer _useStatus;
    /**
     * groupList starts as an empty ArrayList, unlike _forbidSceneList and recommendIds, which
     * start as null. setGroupList stores its argument as given, so a later null replaces that
     * empty list and leaves getGroupList to the null handling in ListUtils.nonNullList.
     */
    @ColumnInfo
    protected List<Long> groupList = new ArrayList();
    @ColumnInfo
    protected String displayName;
    @ColumnInfo
    protected Integer _version;
    @ColumnInfo
    protected Integer _type;
    @ColumnInfo
    protected String zipRelUrl;
    @ColumnInfo
    protected String md5;
    @ColumnInfo
    protected Integer _downloadStatus;
    @ColumnInfo
    protected String iconUrl;
    @ColumnInfo
    protected String selIconUrl;
    @ColumnInfo
    protected String meta;
    @ColumnInfo
    protected Boolean autoLoad;
    @ColumnInfo
    protected String shareText;
    @ColumnInfo
    protected Boolean isAr;
    @ColumnInfo
    protected Long _useTime;
    @ColumnInfo
    protected Long _updateVersion;
    @ColumnInfo
    protected Integer _isAutoUpdate;
    @ColumnInfo
    protected Integer _updateFailTime;
    @ColumnInfo
    protected Long onlineTs;
    @ColumnInfo
    protected Integer _isNew;
    @ColumnInfo
    protected Long _downloadTime;
    @ColumnInfo
    protected Integer _effectType;
    /**
     * _isFilterable starts at -1 rather than null. So -1 marks an entity for which
     * set_isFilterable was never called, as long as no caller passes -1 itself.
     */
    @ColumnInfo
    protected Integer _isFilterable = -1;
    @ColumnInfo
    protected Integer _tagType;
    @ColumnInfo
    protected String tagLink;
    @ColumnInfo
    protected String tagExtra;
    @ColumnInfo
    protected String panelTips;
    @ColumnInfo
    protected Integer _volumeControl;
    @ColumnInfo
    protected Integer _isMix;
    @ColumnInfo
    protected Integer _isTouchable;
    @ColumnInfo
    protected Integer _userFrontFacingCamera;
    @ColumnInfo
    protected Integer _faceModeIcon;
    @ColumnInfo
    protected Integer _isGame;
    @ColumnInfo
    protected List<Integer> _forbidSceneList;
    @ColumnInfo
    protected Integer _isVoiceChange;
    @ColumnInfo
    protected Integer _nodeType;
    /**
     * recommendIds is declared null explicitly, so until setRecommendIds runs, getRecommendIds
     * returns only what ListUtils.nonNullList gives for null, as with _forbidSceneList.
     */
    @ColumnInfo
    protected List<Long> recommendIds = null;
    @ColumnInfo
    protected Long _collectionTime;
    @ColumnInfo
    protected Integer _cyclicCount;
    @ColumnInfo
    protected String filterSubtitle;
    @ColumnInfo
    protected Integer _ratioLimited;
    /**
     * isVisible starts as Boolean true, so a new entity holds true here. setVisible stores its
     * argument unchanged, so passing null drops that default and leaves isVisible to the null
     * handling in ListUtils.nonNullBoolean.
     */
    @ColumnInfo
    protected Boolean isVisible = Boolean.valueOf(true);
    @ColumnInfo
    protected Integer _smallIconType;
    @ColumnInfo
    protected Integer _isLocationSticker;
    @ColumnInfo
    protected Integer _isNeedShowPlayGuidance;
    @ColumnInfo
    protected String mAdjustBarConfig;
    /**
     * isVoiceRecognition, businessSticker, businessDeeplink, businessIcon and defaultText are
     * public, so code can assign them directly and skip the setters. A direct write to
     * businessSticker bypasses the 1 or 0 conversion in setBusinessSticker. isVoiceRecognition is
     * a String column despite its is prefix.
     */
    @ColumnInfo
    public String isVoiceRecognition;
    /**
     * A Boolean is kept here as an Integer code, and only the value 1 reads as true in
     * isBusinessSticker. A direct assignment of 2 therefore reads back as false.
     */
    @ColumnInfo
    public Integer businessSticker;
    @ColumnInfo
    public String businessDeeplink;
    @ColumnInfo
    public String businessIcon;
    @ColumnInfo
    protected String businessSchema;
    @ColumnInfo
    protected String businessText;
    /**
     * isTextSticker starts as false and textLimited starts at 0, so unlike most fields both hold a
     * value rather than null on a new instance.
     */
    @ColumnInfo
    protected Boolean isTextSticker = Boolean.valueOf(false);
    @ColumnInfo
    public String defaultText;
    @ColumnInfo
    protected Integer textLimited = Integer.valueOf(0);

    /**
     * Leaves every field at its declared initializer: groupList empty, _isFilterable -1, isVisible
     * true, isTextSticker false, textLimited 0. All other fields are reference types without an
     * initializer and so stay null.
     */
    public EffectEntity() {
    }

    public Long get_effectId() {
        return ListUtils.nonNullLong(this._effectId);
    }

    public void set_effectId(Long _effectId) {
        this._effectId = _effectId;
    }

    public String getName() {
        return ListUtils.nonNullString(this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnzipUrl() {
        return ListUtils.nonNullString(this.unzipUrl);
    }

    public void setUnzipUrl(String unzipUrl) {
        this.unzipUrl = unzipUrl;
    }

    public Integer get_useStatus() {
        return ListUtils.nonNullInteger(this._useStatus);
    }

    public void set_useStatus(Integer _useStatus) {
        this._useStatus = _useStatus;
    }

    /**
     * The stored list is read through ListUtils.nonNullList. Whether the caller gets the stored
     * object or another one is decided by that helper, so replace the list through setGroupList to
     * be sure the stored value changes.
     */
    public List<Long> getGroupList() {
        return ListUtils.nonNullList(this.groupList);
    }

    public void setGroupList(List<Long> groupList) {
        this.groupList = groupList;
    }

    public String getDisplayName() {
        return ListUtils.nonNullString(this.displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer get_version() {
        return ListUtils.nonNullInteger(this._version);
    }

    public void set_version(Integer _version) {
        this._version = _version;
    }

    public Integer get_type() {
        return ListUtils.nonNullInteger(this._type);
    }

    public void set_type(Integer _type) {
        this._type = _type;
    }

    public String getZipRelUrl() {
        return ListUtils.nonNullString(this.zipRelUrl);
    }

    public void setZipRelUrl(String zipRelUrl) {
        this.zipRelUrl = zipRelUrl;
    }

    public String getMd5() {
        return ListUtils.nonNullString(this.md5);
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer get_downloadStatus() {
        return ListUtils.nonNullInteger(this._downloadStatus);
    }

    public void set_downloadStatus(Integer _downloadStatus) {
        this._downloadStatus = _downloadStatus;
    }

    public Integer get_isAutoUpdate() {
        return ListUtils.nonNullInteger(this._isAutoUpdate);
    }

    public void set_isAutoUpdate(Integer _isAutoUpdate) {
        this._isAutoUpdate = _isAutoUpdate;
    }

    public Integer get_updateFailTime() {
        return ListUtils.nonNullInteger(this._updateFailTime);
    }

    public void set_updateFailTime(Integer _updateFailTime) {
        this._updateFailTime = _updateFailTime;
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

    public String getMeta() {
        return ListUtils.nonNullString(this.meta);
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * autoLoad has no initializer, so on a new instance the result comes entirely from
     * ListUtils.nonNullBoolean's handling of null. The return type is a boxed Boolean, unlike the
     * primitive boolean of isBusinessSticker.
     */
    public Boolean isAutoLoad() {
        return ListUtils.nonNullBoolean(this.autoLoad);
    }

    public void setAutoLoad(Boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public Long get_useTime() {
        return ListUtils.nonNullLong(this._useTime);
    }

    public void set_useTime(Long _useTime) {
        this._useTime = _useTime;
    }

    public Long get_updateVersion() {
        return ListUtils.nonNullLong(this._updateVersion);
    }

    public void set_updateVersion(Long _updateVersion) {
        this._updateVersion = _updateVersion;
    }

    public Long getOnlineTs() {
        return ListUtils.nonNullLong(this.onlineTs);
    }

    public void setOnlineTs(Long onlineTs) {
        this.onlineTs = onlineTs;
    }

    public Integer get_isNew() {
        return ListUtils.nonNullInteger(this._isNew);
    }

    public void set_isNew(Integer _isNew) {
        this._isNew = _isNew;
    }

    public Long get_downloadTime() {
        return ListUtils.nonNullLong(this._downloadTime);
    }

    public void set_downloadTime(Long _downloadTime) {
        this._downloadTime = _downloadTime;
    }

    public Integer get_effectType() {
        return ListUtils.nonNullInteger(this._effectType);
    }

    public void set_effectType(Integer _effectType) {
        this._effectType = _effectType;
    }

    public Integer get_tagType() {
        return ListUtils.nonNullInteger(this._tagType);
    }

    public void set_tagType(Integer _tagType) {
        this._tagType = _tagType;
    }

    public String getTagLink() {
        return ListUtils.nonNullString(this.tagLink);
    }

    public void setTagLink(String tagLink) {
        this.tagLink = tagLink;
    }

    public String getTagExtra() {
        return ListUtils.nonNullString(this.tagExtra);
    }

    public void setTagExtra(String tagExtra) {
        this.tagExtra = tagExtra;
    }

    public String getPanelTips() {
        return ListUtils.nonNullString(this.panelTips);
    }

    public void setPanelTips(String panelTips) {
        this.panelTips = panelTips;
    }

    public Integer get_volumeControl() {
        return ListUtils.nonNullInteger(this._volumeControl);
    }

    public void set_volumeControl(Integer _volumeControl) {
        this._volumeControl = _volumeControl;
    }

    public Integer get_isMix() {
        return ListUtils.nonNullInteger(this._isMix);
    }

    public void set_isMix(Integer _isMix) {
        this._isMix = _isMix;
    }

    public Integer get_isTouchable() {
        return ListUtils.nonNullInteger(this._isTouchable);
    }

    public void set_isTouchable(Integer _isTouchable) {
        this._isTouchable = _isTouchable;
    }

    public Integer get_userFrontFacingCamera() {
        return ListUtils.nonNullInteger(this._userFrontFacingCamera);
    }

    public void set_userFrontFacingCamera(Integer _userFrontFacingCamera) {
        this._userFrontFacingCamera = _userFrontFacingCamera;
    }

    public Integer get_faceModeIcon() {
        return ListUtils.nonNullInteger(this._faceModeIcon);
    }

    public void set_faceModeIcon(Integer _faceModeIcon) {
        this._faceModeIcon = _faceModeIcon;
    }

    public Integer get_isGame() {
        return ListUtils.nonNullInteger(this._isGame);
    }

    public void set_isGame(Integer _isGame) {
        this._isGame = _isGame;
    }

    /**
     * _forbidSceneList starts as null, so before set_forbidSceneList runs, this result comes
     * entirely from ListUtils.nonNullList's handling of null.
     */
    public List<Integer> get_forbidSceneList() {
        return ListUtils.nonNullList(this._forbidSceneList);
    }

    public void set_forbidSceneList(List<Integer> _forbidSceneList) {
        this._forbidSceneList = _forbidSceneList;
    }

    public Integer get_isFilterable() {
        return ListUtils.nonNullInteger(this._isFilterable);
    }

    public void set_isFilterable(Integer _isFilterable) {
        this._isFilterable = _isFilterable;
    }

    public Integer get_isVoiceChange() {
        return ListUtils.nonNullInteger(this._isVoiceChange);
    }

    public void set_isVoiceChange(Integer _isVoiceChange) {
        this._isVoiceChange = _isVoiceChange;
    }

    public Integer get_nodeType() {
        return ListUtils.nonNullInteger(this._nodeType);
    }

    public void set_nodeType(Integer _nodeType) {
        this._nodeType = _nodeType;
    }

    public List<Long> getRecommendIds() {
        return ListUtils.nonNullList(this.recommendIds);
    }

    public void setRecommendIds(List<Long> recommendIds) {
        this.recommendIds = recommendIds;
    }

    public Long get_collectionTime() {
        return ListUtils.nonNullLong(this._collectionTime);
    }

    public void set_collectionTime(Long _collectionTime) {
        this._collectionTime = _collectionTime;
    }

    public Integer get_cyclicCount() {
        return ListUtils.nonNullInteger(this._cyclicCount);
    }

    public void set_cyclicCount(Integer _cyclicCount) {
        this._cyclicCount = _cyclicCount;
    }

    public String getShareText() {
        return ListUtils.nonNullString(this.shareText);
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public Boolean isAr() {
        return ListUtils.nonNullBoolean(this.isAr);
    }

    /**
     * setAr and isAr pair with the field isAr even though the setter's name drops the is prefix.
     * The setter stores ar as given, null included.
     */
    public void setAr(Boolean ar) {
        this.isAr = ar;
    }

    public String getFilterSubtitle() {
        return ListUtils.nonNullString(this.filterSubtitle);
    }

    public void setFilterSubtitle(String filterSubtitle) {
        this.filterSubtitle = filterSubtitle;
    }

    public Integer get_ratioLimited() {
        return ListUtils.nonNullInteger(this._ratioLimited);
    }

    public void set_ratioLimited(Integer _ratioLimited) {
        this._ratioLimited = _ratioLimited;
    }

    public Boolean isVisible() {
        return ListUtils.nonNullBoolean(this.isVisible);
    }

    public void setVisible(Boolean visible) {
        this.isVisible = visible;
    }

    public Integer get_smallIconType() {
        return ListUtils.nonNullInteger(this._smallIconType);
    }

    public void set_smallIconType(Integer _smallIconType) {
        this._smallIconType = _smallIconType;
    }

    public Integer get_isLocationSticker() {
        return ListUtils.nonNullInteger(this._isLocationSticker);
    }

    public void set_isLocationSticker(Integer _isLocationSticker) {
        this._isLocationSticker = _isLocationSticker;
    }

    public Integer get_isNeedShowPlayGuidance() {
        return ListUtils.nonNullInteger(this._isNeedShowPlayGuidance);
    }

    public void set_isNeedShowPlayGuidance(Integer _isNeedShowPlayGuidance) {
        this._isNeedShowPlayGuidance = _isNeedShowPlayGuidance;
    }

    public String getmAdjustBarConfig() {
        return ListUtils.nonNullString(this.mAdjustBarConfig);
    }

    public void setmAdjustBarConfig(String mAdjustBarConfig) {
        this.mAdjustBarConfig = mAdjustBarConfig;
    }

    /**
     * Only the exact code 1 counts. A stored 1 returns true, while 0, 2 or -1 return false. The
     * field passes through nonNullInteger before intValue, so a null field is never unboxed
     * directly.
     */
    public boolean isBusinessSticker() {
        return 1 == ListUtils.nonNullInteger(this.businessSticker).intValue();
    }

    /**
     * The argument goes through nonNullBoolean before booleanValue, so a raw null Boolean is never
     * unboxed. true is stored as 1 and false as 0, the encoding isBusinessSticker reads back; for
     * example, setBusinessSticker(true) followed by isBusinessSticker() gives true.
     */
    public void setBusinessSticker(Boolean businessSticker) {
        this.businessSticker = ListUtils.nonNullBoolean(businessSticker).booleanValue()?1:0;
    }

    public String getBusinessDeeplink() {
        return ListUtils.nonNullString(this.businessDeeplink);
    }

    public void setBusinessDeeplink(String businessDeeplink) {
        this.businessDeeplink = businessDeeplink;
    }

    public String getBusinessIcon() {
        return ListUtils.nonNullString(this.businessIcon);
    }

    public void setBusinessIcon(String businessIcon) {
        this.businessIcon = businessIcon;
    }

    public String getBusinessSchema() {
        return ListUtils.nonNullString(this.businessSchema);
    }

    public void setBusinessSchema(String businessSchema) {
        this.businessSchema = businessSchema;
    }

    public String getBusinessText() {
        return ListUtils.nonNullString(this.businessText);
    }

    public void setBusinessText(String businessText) {
        this.businessText = businessText;
    }

    /**
     * Named get rather than is, unlike isAr and isVisible, and returns a boxed Boolean read
     * through nonNullBoolean.
     */
    public Boolean getTextSticker() {
        return ListUtils.nonNullBoolean(this.isTextSticker);
    }

    /**
     * Unlike setters such as setVisible, which store null as given, this setter normalizes on
     * write as well as on read. The stored field is whatever nonNullBoolean returns for the
     * argument.
     */
    public void setTextSticker(Boolean textSticker) {
        this.isTextSticker = ListUtils.nonNullBoolean(textSticker);
    }

    public String getDefaultText() {
        return ListUtils.nonNullString(this.defaultText);
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public Integer getTextLimited() {
        return ListUtils.nonNullInteger(this.textLimited);
    }

    public void setTextLimited(Integer textLimited) {
        this.textLimited = textLimited;
    }


}
