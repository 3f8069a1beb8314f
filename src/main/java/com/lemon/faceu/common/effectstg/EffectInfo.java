package com.lemon.faceu.common.effectstg;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;
import com.lemon.faceu.common.effectstg.room.entity.EffectEntity;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect (sticker) row of table effect. The plain setters below mark their column in the bit
 * mask, so getDatabaseContentValues() writes only the columns changed since resetMask(); bit i is
 * column i of COLUMNS.
 */
public class EffectInfo extends EffectEntity {
    /** The columns of table effect, in the order of their mask bits. */
    public static final String[] COLUMNS = {
        "id", "name", "unzip_url", "use_status", "downloaded", "display_name", "version", "type", "zip_url", "md5", "group_list", "auto_update", "update_fail_time", "icon", "click_icon", "meta", "is_new", "use_time", "update_version", "online_time", "auto_down", "download_time", "icon_type", "tag_type", "tag_link", "tag_extra", "panel_tips", "volume_control", "is_mix", "is_touchable", "field_is_user_front_camera", "field_face_mode_icon", "field_is_game", "field_forbid_scene", "is_filterable", "is_voice_change", "node_type", "recommend_ids", "cyclic_count", "collection_time", "share_text", "is_ar", "filter_subtitle", "ratio_limited", "is_visible", "effect_type", "is_location_sticker", "is_need_show_play_guidance", "adjust_bar_config", "business_sticker", "business_deeplink", "business_resource_path", "text_sticker", "default_text", "text_limited", "isVoiceRecognition", "business_schema", "business_text"};

    /** The columns of a play-guide row (MaskedEffectEntity, table effect_play_guide). */
    public static final String BASE_INFO = "id, btn_title, btn_title_color, btn_bg_color, material_file, has_shown, effect_version";

    private long mBitMask = 0;

    public EffectInfo() {
    }

    /** A copy of origin, its mask included. */
    public EffectInfo(EffectInfo origin) {
        copy(origin);
    }

    /** Takes every value of origin, its mask included, into this instance. */
    public void copy(EffectInfo origin) {
        _effectId = origin._effectId;
        name = origin.name;
        unzipUrl = origin.unzipUrl;
        _useStatus = origin._useStatus;
        groupList = origin.groupList == null ? null : new ArrayList<>(origin.groupList);
        displayName = origin.displayName;
        _version = origin._version;
        _type = origin._type;
        zipRelUrl = origin.zipRelUrl;
        md5 = origin.md5;
        _downloadStatus = origin._downloadStatus;
        iconUrl = origin.iconUrl;
        selIconUrl = origin.selIconUrl;
        meta = origin.meta;
        autoLoad = origin.autoLoad;
        shareText = origin.shareText;
        isAr = origin.isAr;
        _useTime = origin._useTime;
        _updateVersion = origin._updateVersion;
        _isAutoUpdate = origin._isAutoUpdate;
        _updateFailTime = origin._updateFailTime;
        onlineTs = origin.onlineTs;
        _isNew = origin._isNew;
        _downloadTime = origin._downloadTime;
        _effectType = origin._effectType;
        _isFilterable = origin._isFilterable;
        _tagType = origin._tagType;
        tagLink = origin.tagLink;
        tagExtra = origin.tagExtra;
        panelTips = origin.panelTips;
        _volumeControl = origin._volumeControl;
        _isMix = origin._isMix;
        _isTouchable = origin._isTouchable;
        _userFrontFacingCamera = origin._userFrontFacingCamera;
        _faceModeIcon = origin._faceModeIcon;
        _isGame = origin._isGame;
        _forbidSceneList = origin._forbidSceneList == null ? null : new ArrayList<>(origin._forbidSceneList);
        _isVoiceChange = origin._isVoiceChange;
        _nodeType = origin._nodeType;
        recommendIds = origin.recommendIds == null ? null : new ArrayList<>(origin.recommendIds);
        _collectionTime = origin._collectionTime;
        _cyclicCount = origin._cyclicCount;
        filterSubtitle = origin.filterSubtitle;
        _ratioLimited = origin._ratioLimited;
        isVisible = origin.isVisible;
        _smallIconType = origin._smallIconType;
        _isLocationSticker = origin._isLocationSticker;
        _isNeedShowPlayGuidance = origin._isNeedShowPlayGuidance;
        mAdjustBarConfig = origin.mAdjustBarConfig;
        isVoiceRecognition = origin.isVoiceRecognition;
        businessSticker = origin.businessSticker;
        businessDeeplink = origin.businessDeeplink;
        businessIcon = origin.businessIcon;
        businessSchema = origin.businessSchema;
        businessText = origin.businessText;
        isTextSticker = origin.isTextSticker;
        defaultText = origin.defaultText;
        textLimited = origin.textLimited;
        mBitMask = origin.mBitMask;
    }

    public ContentValues getDatabaseContentValues() {
        return getDatabaseContentValues(mBitMask);
    }

    public ContentValues getDatabaseContentValues(long bitmask) {
        ContentValues values = new ContentValues();
        if ((bitmask & (1L << 0)) != 0) {
            values.put("id", get_effectId());
        }
        if ((bitmask & (1L << 1)) != 0) {
            values.put("name", getName());
        }
        if ((bitmask & (1L << 2)) != 0) {
            values.put("unzip_url", getUnzipUrl());
        }
        if ((bitmask & (1L << 3)) != 0) {
            values.put("use_status", get_useStatus());
        }
        if ((bitmask & (1L << 10)) != 0) {
            values.put("group_list", JsonListConverters.toJsonLongList(getGroupList()));
        }
        if ((bitmask & (1L << 5)) != 0) {
            values.put("display_name", getDisplayName());
        }
        if ((bitmask & (1L << 6)) != 0) {
            values.put("version", get_version());
        }
        if ((bitmask & (1L << 7)) != 0) {
            values.put("type", get_type());
        }
        if ((bitmask & (1L << 8)) != 0) {
            values.put("zip_url", getZipRelUrl());
        }
        if ((bitmask & (1L << 9)) != 0) {
            values.put("md5", getMd5());
        }
        if ((bitmask & (1L << 4)) != 0) {
            values.put("downloaded", get_downloadStatus());
        }
        if ((bitmask & (1L << 11)) != 0) {
            values.put("auto_update", get_isAutoUpdate());
        }
        if ((bitmask & (1L << 12)) != 0) {
            values.put("update_fail_time", get_updateFailTime());
        }
        if ((bitmask & (1L << 13)) != 0) {
            values.put("icon", getIconUrl());
        }
        if ((bitmask & (1L << 14)) != 0) {
            values.put("click_icon", getSelIconUrl());
        }
        if ((bitmask & (1L << 15)) != 0) {
            values.put("meta", getMeta());
        }
        if ((bitmask & (1L << 20)) != 0) {
            values.put("auto_down", (isAutoLoad() == null ? null : (isAutoLoad() ? 1 : 0)));
        }
        if ((bitmask & (1L << 17)) != 0) {
            values.put("use_time", get_useTime());
        }
        if ((bitmask & (1L << 18)) != 0) {
            values.put("update_version", get_updateVersion());
        }
        if ((bitmask & (1L << 19)) != 0) {
            values.put("online_time", getOnlineTs());
        }
        if ((bitmask & (1L << 16)) != 0) {
            values.put("is_new", get_isNew());
        }
        if ((bitmask & (1L << 21)) != 0) {
            values.put("download_time", get_downloadTime());
        }
        if ((bitmask & (1L << 45)) != 0) {
            values.put("effect_type", get_effectType());
        }
        if ((bitmask & (1L << 23)) != 0) {
            values.put("tag_type", get_tagType());
        }
        if ((bitmask & (1L << 24)) != 0) {
            values.put("tag_link", getTagLink());
        }
        if ((bitmask & (1L << 25)) != 0) {
            values.put("tag_extra", getTagExtra());
        }
        if ((bitmask & (1L << 26)) != 0) {
            values.put("panel_tips", getPanelTips());
        }
        if ((bitmask & (1L << 27)) != 0) {
            values.put("volume_control", get_volumeControl());
        }
        if ((bitmask & (1L << 28)) != 0) {
            values.put("is_mix", get_isMix());
        }
        if ((bitmask & (1L << 29)) != 0) {
            values.put("is_touchable", get_isTouchable());
        }
        if ((bitmask & (1L << 30)) != 0) {
            values.put("field_is_user_front_camera", get_userFrontFacingCamera());
        }
        if ((bitmask & (1L << 31)) != 0) {
            values.put("field_face_mode_icon", get_faceModeIcon());
        }
        if ((bitmask & (1L << 32)) != 0) {
            values.put("field_is_game", get_isGame());
        }
        if ((bitmask & (1L << 33)) != 0) {
            values.put("field_forbid_scene", JsonListConverters.toJsonIntList(get_forbidSceneList()));
        }
        if ((bitmask & (1L << 34)) != 0) {
            values.put("is_filterable", get_isFilterable());
        }
        if ((bitmask & (1L << 35)) != 0) {
            values.put("is_voice_change", get_isVoiceChange());
        }
        if ((bitmask & (1L << 36)) != 0) {
            values.put("node_type", get_nodeType());
        }
        if ((bitmask & (1L << 37)) != 0) {
            values.put("recommend_ids", JsonListConverters.toJsonLongList(getRecommendIds()));
        }
        if ((bitmask & (1L << 39)) != 0) {
            values.put("collection_time", get_collectionTime());
        }
        if ((bitmask & (1L << 38)) != 0) {
            values.put("cyclic_count", get_cyclicCount());
        }
        if ((bitmask & (1L << 40)) != 0) {
            values.put("share_text", getShareText());
        }
        if ((bitmask & (1L << 41)) != 0) {
            values.put("is_ar", (isAr() == null ? null : (isAr() ? 1 : 0)));
        }
        if ((bitmask & (1L << 42)) != 0) {
            values.put("filter_subtitle", getFilterSubtitle());
        }
        if ((bitmask & (1L << 43)) != 0) {
            values.put("ratio_limited", get_ratioLimited());
        }
        if ((bitmask & (1L << 44)) != 0) {
            values.put("is_visible", (isVisible() == null ? null : (isVisible() ? 1 : 0)));
        }
        if ((bitmask & (1L << 22)) != 0) {
            values.put("icon_type", get_smallIconType());
        }
        if ((bitmask & (1L << 46)) != 0) {
            values.put("is_location_sticker", get_isLocationSticker());
        }
        if ((bitmask & (1L << 47)) != 0) {
            values.put("is_need_show_play_guidance", get_isNeedShowPlayGuidance());
        }
        if ((bitmask & (1L << 48)) != 0) {
            values.put("adjust_bar_config", getmAdjustBarConfig());
        }
        if ((bitmask & (1L << 49)) != 0) {
            values.put("business_sticker", businessSticker);
        }
        if ((bitmask & (1L << 50)) != 0) {
            values.put("business_deeplink", getBusinessDeeplink());
        }
        if ((bitmask & (1L << 51)) != 0) {
            values.put("business_resource_path", getBusinessIcon());
        }
        if ((bitmask & (1L << 52)) != 0) {
            values.put("text_sticker", (getTextSticker() == null ? null : (getTextSticker() ? 1 : 0)));
        }
        if ((bitmask & (1L << 53)) != 0) {
            values.put("default_text", getDefaultText());
        }
        if ((bitmask & (1L << 54)) != 0) {
            values.put("text_limited", getTextLimited());
        }
        if ((bitmask & (1L << 55)) != 0) {
            values.put("isVoiceRecognition", isVoiceRecognition);
        }
        if ((bitmask & (1L << 56)) != 0) {
            values.put("business_schema", getBusinessSchema());
        }
        if ((bitmask & (1L << 57)) != 0) {
            values.put("business_text", getBusinessText());
        }
        return values;
    }

    public long getBitMask() {
        return mBitMask;
    }

    public void setBitMask(long bitMask) {
        mBitMask = bitMask;
    }

    public void resetMask() {
        mBitMask = 0;
    }

    private void mark(int column) {
        mBitMask |= 1L << column;
    }

    /**
     * Reads a row of table effect (or of an older table with some of its columns); columns the
     * cursor lacks keep their values.
     */
    public void convertFrom(Cursor cursor) throws CursorConvertException {
        int idx;
        try {
            idx = cursor.getColumnIndex("id");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_effectId(cursor.getLong(idx));
            }
            idx = cursor.getColumnIndex("name");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setName(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("unzip_url");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setUnzipUrl(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("use_status");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_useStatus(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("group_list");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setGroupList(JsonListConverters.fromJsonLongList(cursor.getString(idx)));
            }
            idx = cursor.getColumnIndex("display_name");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setDisplayName(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("version");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_version(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("type");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_type(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("zip_url");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setZipRelUrl(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("md5");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setMd5(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("downloaded");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_downloadStatus(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("auto_update");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isAutoUpdate(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("update_fail_time");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_updateFailTime(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("icon");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setIconUrl(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("click_icon");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setSelIconUrl(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("meta");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setMeta(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("auto_down");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setAutoLoad(cursor.getInt(idx) != 0);
            }
            idx = cursor.getColumnIndex("use_time");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_useTime(cursor.getLong(idx));
            }
            idx = cursor.getColumnIndex("update_version");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_updateVersion(cursor.getLong(idx));
            }
            idx = cursor.getColumnIndex("online_time");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setOnlineTs(cursor.getLong(idx));
            }
            idx = cursor.getColumnIndex("is_new");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isNew(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("download_time");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_downloadTime(cursor.getLong(idx));
            }
            idx = cursor.getColumnIndex("effect_type");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_effectType(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("tag_type");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_tagType(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("tag_link");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setTagLink(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("tag_extra");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setTagExtra(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("panel_tips");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setPanelTips(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("volume_control");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_volumeControl(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("is_mix");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isMix(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("is_touchable");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isTouchable(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("field_is_user_front_camera");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_userFrontFacingCamera(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("field_face_mode_icon");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_faceModeIcon(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("field_is_game");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isGame(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("field_forbid_scene");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_forbidSceneList(JsonListConverters.fromJsonIntList(cursor.getString(idx)));
            }
            idx = cursor.getColumnIndex("is_filterable");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isFilterable(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("is_voice_change");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isVoiceChange(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("node_type");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_nodeType(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("recommend_ids");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setRecommendIds(JsonListConverters.fromJsonLongList(cursor.getString(idx)));
            }
            idx = cursor.getColumnIndex("collection_time");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_collectionTime(cursor.getLong(idx));
            }
            idx = cursor.getColumnIndex("cyclic_count");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_cyclicCount(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("share_text");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setShareText(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("is_ar");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setAr(cursor.getInt(idx) != 0);
            }
            idx = cursor.getColumnIndex("filter_subtitle");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setFilterSubtitle(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("ratio_limited");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_ratioLimited(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("is_visible");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setVisible(cursor.getInt(idx) != 0);
            }
            idx = cursor.getColumnIndex("icon_type");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_smallIconType(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("is_location_sticker");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isLocationSticker(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("is_need_show_play_guidance");
            if (idx >= 0 && !cursor.isNull(idx)) {
                set_isNeedShowPlayGuidance(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("adjust_bar_config");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setmAdjustBarConfig(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("business_sticker");
            if (idx >= 0 && !cursor.isNull(idx)) {
                businessSticker = cursor.getInt(idx);
            }
            idx = cursor.getColumnIndex("business_deeplink");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setBusinessDeeplink(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("business_resource_path");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setBusinessIcon(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("text_sticker");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setTextSticker(cursor.getInt(idx) != 0);
            }
            idx = cursor.getColumnIndex("default_text");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setDefaultText(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("text_limited");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setTextLimited(cursor.getInt(idx));
            }
            idx = cursor.getColumnIndex("isVoiceRecognition");
            if (idx >= 0 && !cursor.isNull(idx)) {
                isVoiceRecognition = cursor.getString(idx);
            }
            idx = cursor.getColumnIndex("business_schema");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setBusinessSchema(cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("business_text");
            if (idx >= 0 && !cursor.isNull(idx)) {
                setBusinessText(cursor.getString(idx));
            }
        } catch (Exception e) {
            throw new CursorConvertException("convert effect info failed", e);
        }
    }

    public long getEffectId() {
        return get_effectId();
    }

    public void setEffectId(long value) {
        set_effectId(value);
        mark(0);
    }

    @Override
    public void setName(String value) {
        super.setName(value);
        mark(1);
    }

    @Override
    public void setUnzipUrl(String value) {
        super.setUnzipUrl(value);
        mark(2);
    }

    public int getUseStatus() {
        return get_useStatus();
    }

    public void setUseStatus(int value) {
        set_useStatus(value);
        mark(3);
    }

    public int getVersion() {
        return get_version();
    }

    public void setVersion(int value) {
        set_version(value);
        mark(6);
    }

    public int getType() {
        return get_type();
    }

    public void setType(int value) {
        set_type(value);
        mark(7);
    }

    public int getDownloadStatus() {
        return get_downloadStatus();
    }

    public void setDownloadStatus(int value) {
        set_downloadStatus(value);
        mark(4);
    }

    public int getIsAutoUpdate() {
        return get_isAutoUpdate();
    }

    public void setIsAutoUpdate(int value) {
        set_isAutoUpdate(value);
        mark(11);
    }

    public int getUpdateFailTime() {
        return get_updateFailTime();
    }

    public void setUpdateFailTime(int value) {
        set_updateFailTime(value);
        mark(12);
    }

    public long getUseTime() {
        return get_useTime();
    }

    public void setUseTime(long value) {
        set_useTime(value);
        mark(17);
    }

    public long getUpdateVersion() {
        return get_updateVersion();
    }

    public void setUpdateVersion(long value) {
        set_updateVersion(value);
        mark(18);
    }

    public int getIsNew() {
        return get_isNew();
    }

    public void setIsNew(int value) {
        set_isNew(value);
        mark(16);
    }

    public long getDownloadTime() {
        return get_downloadTime();
    }

    public void setDownloadTime(long value) {
        set_downloadTime(value);
        mark(21);
    }

    public int getEffectType() {
        return get_effectType();
    }

    public void setEffectType(int value) {
        set_effectType(value);
        mark(45);
    }

    public int getTagType() {
        return get_tagType();
    }

    public void setTagType(int value) {
        set_tagType(value);
        mark(23);
    }

    public int getVolumeControl() {
        return get_volumeControl();
    }

    public void setVolumeControl(int value) {
        set_volumeControl(value);
        mark(27);
    }

    public int getIsMix() {
        return get_isMix();
    }

    public void setIsMix(int value) {
        set_isMix(value);
        mark(28);
    }

    public int getIsTouchable() {
        return get_isTouchable();
    }

    public void setIsTouchable(int value) {
        set_isTouchable(value);
        mark(29);
    }

    public int getUserFrontFacingCamera() {
        return get_userFrontFacingCamera();
    }

    public void setUserFrontFacingCamera(int value) {
        set_userFrontFacingCamera(value);
        mark(30);
    }

    public int getFaceModeIcon() {
        return get_faceModeIcon();
    }

    public void setFaceModeIcon(int value) {
        set_faceModeIcon(value);
        mark(31);
    }

    public int getIsGame() {
        return get_isGame();
    }

    public void setIsGame(int value) {
        set_isGame(value);
        mark(32);
    }

    public List<Integer> getForbidSceneList() {
        return get_forbidSceneList();
    }

    public void setForbidSceneList(List<Integer> value) {
        set_forbidSceneList(value);
        mark(33);
    }

    public int getIsFilterable() {
        return get_isFilterable();
    }

    public void setIsFilterable(int value) {
        set_isFilterable(value);
        mark(34);
    }

    public int getIsVoiceChange() {
        return get_isVoiceChange();
    }

    public void setIsVoiceChange(int value) {
        set_isVoiceChange(value);
        mark(35);
    }

    public int getNodeType() {
        return get_nodeType();
    }

    public void setNodeType(int value) {
        set_nodeType(value);
        mark(36);
    }

    public long getCollectionTime() {
        return get_collectionTime();
    }

    public void setCollectionTime(long value) {
        set_collectionTime(value);
        mark(39);
    }

    public int getCyclicCount() {
        return get_cyclicCount();
    }

    public void setCyclicCount(int value) {
        set_cyclicCount(value);
        mark(38);
    }

    public int getRatioLimited() {
        return get_ratioLimited();
    }

    public void setRatioLimited(int value) {
        set_ratioLimited(value);
        mark(43);
    }

    public int getSmallIconType() {
        return get_smallIconType();
    }

    public void setSmallIconType(int value) {
        set_smallIconType(value);
        mark(22);
    }

    public int getIsLocationSticker() {
        return get_isLocationSticker();
    }

    public void setIsLocationSticker(int value) {
        set_isLocationSticker(value);
        mark(46);
    }

    public int getIsNeedShowPlayGuidance() {
        return get_isNeedShowPlayGuidance();
    }

    public void setIsNeedShowPlayGuidance(int value) {
        set_isNeedShowPlayGuidance(value);
        mark(47);
    }

    public String getAdjustBarConfig() {
        return getmAdjustBarConfig();
    }

    public void setAdjustBarConfig(String value) {
        setmAdjustBarConfig(value);
        mark(48);
    }

    @Override
    public void setGroupList(List<Long> value) {
        super.setGroupList(value);
        mark(10);
    }

    @Override
    public void setDisplayName(String value) {
        super.setDisplayName(value);
        mark(5);
    }

    @Override
    public void setZipRelUrl(String value) {
        super.setZipRelUrl(value);
        mark(8);
    }

    @Override
    public void setMd5(String value) {
        super.setMd5(value);
        mark(9);
    }

    @Override
    public void setIconUrl(String value) {
        super.setIconUrl(value);
        mark(13);
    }

    @Override
    public void setSelIconUrl(String value) {
        super.setSelIconUrl(value);
        mark(14);
    }

    @Override
    public void setMeta(String value) {
        super.setMeta(value);
        mark(15);
    }

    @Override
    public void setOnlineTs(Long value) {
        super.setOnlineTs(value);
        mark(19);
    }

    @Override
    public void setAutoLoad(Boolean value) {
        super.setAutoLoad(value);
        mark(20);
    }

    @Override
    public void setTagLink(String value) {
        super.setTagLink(value);
        mark(24);
    }

    @Override
    public void setTagExtra(String value) {
        super.setTagExtra(value);
        mark(25);
    }

    @Override
    public void setPanelTips(String value) {
        super.setPanelTips(value);
        mark(26);
    }

    @Override
    public void setRecommendIds(List<Long> value) {
        super.setRecommendIds(value);
        mark(37);
    }

    @Override
    public void setShareText(String value) {
        super.setShareText(value);
        mark(40);
    }

    @Override
    public void setAr(Boolean value) {
        super.setAr(value);
        mark(41);
    }

    @Override
    public void setFilterSubtitle(String value) {
        super.setFilterSubtitle(value);
        mark(42);
    }

    @Override
    public void setVisible(Boolean value) {
        super.setVisible(value);
        mark(44);
    }

    @Override
    public void setBusinessSticker(Boolean value) {
        super.setBusinessSticker(value);
        mark(49);
    }

    @Override
    public void setBusinessDeeplink(String value) {
        super.setBusinessDeeplink(value);
        mark(50);
    }

    @Override
    public void setBusinessIcon(String value) {
        super.setBusinessIcon(value);
        mark(51);
    }

    @Override
    public void setTextSticker(Boolean value) {
        super.setTextSticker(value);
        mark(52);
    }

    @Override
    public void setDefaultText(String value) {
        super.setDefaultText(value);
        mark(53);
    }

    @Override
    public void setTextLimited(Integer value) {
        super.setTextLimited(value);
        mark(54);
    }

    @Override
    public void setBusinessSchema(String value) {
        super.setBusinessSchema(value);
        mark(56);
    }

    @Override
    public void setBusinessText(String value) {
        super.setBusinessText(value);
        mark(57);
    }

    /** The unpacked folder of the effect (column unzip_url). */
    public String getUnzipPath() {
        return getUnzipUrl();
    }

    /** The zip address (column zip_url). */
    public String getZip() {
        return getZipRelUrl();
    }

    public String getIcon() {
        return getIconUrl();
    }

    public boolean getIsVisible() {
        return Boolean.TRUE.equals(isVisible());
    }
}
