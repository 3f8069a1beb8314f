package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;

/**
 * Room DAO implementation that maps rows of the effect table onto EffectInfo objects.
 */
public class EffectDaoImpl extends EffectInfoDao {
    /**
     * Database that every query in this DAO runs against.
     */
    private final RoomDatabase __db;

    // Reads one effect row by its id and maps its columns onto an EffectInfo; null when no row matches.
    @Override
    public EffectInfo getEffectById(long effectId) {
        // These holders are declared outside the try block and are filled only while a row is
        // being mapped.
        Integer _tmpBusinessSticker;
        Boolean valueOf;
        Integer _tmpIsAr;
        Integer _tmpVisible;
        Integer _tmpTextSticker;
        // The statement comes from Room's shared pool and is sized for exactly one bind argument.
        // It must be handed back through release() in the finally block, and it must not be
        // touched after that.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM effect WHERE id = ?", 1);
        _statement.bindLong(1, effectId);
        Cursor _cursor = this.__db.query(_statement);
        try {
            Integer _tmpAutoLoad;
            Boolean _tmpAutoLoad2;
            // All column indices are looked up once, before any row is read. A column missing from
            // the effect table throws IllegalArgumentException here, even when no row matches the
            // id. Each name must match the table schema exactly.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            // The column named downloaded holds the download status value.
            int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIsAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfSmallIconType = _cursor.getColumnIndexOrThrow("icon_type");
            int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            int _cursorIndexOfBusinessResourcePath = _cursor.getColumnIndexOrThrow("business_resource_path");
            int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            EffectInfo _result = null;
            // Only the first row is mapped. Any further rows with the same id are ignored. An
            // empty result leaves _result null.
            if (_cursor.moveToFirst()) {
                _result = new EffectInfo();
                // Cursor.getLong and getInt return 0 for SQL NULL, so each nullable numeric column
                // is checked first. A NULL column becomes a null field, which keeps it distinct
                // from a stored 0.
                _result.set_effectId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                _result.set_useStatus(_cursor.isNull(_cursorIndexOfUseStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUseStatus)));
                // group_list is stored as JSON text and decoded into a list of longs. A NULL
                // column reaches the converter as a null string.
                _result.setGroupList(JsonListConverters.fromJsonLongList(_cursor.getString(_cursorIndexOfGroupList)));
                _result.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _result.set_version(_cursor.isNull(_cursorIndexOfVersion) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfVersion)));
                _result.set_type(_cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfType)));
                // zip_url is stored through setZipRelUrl.
                _result.setZipRelUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _result.setMd5(_cursor.getString(_cursorIndexOfMd5));
                _result.set_downloadStatus(_cursor.isNull(_cursorIndexOfDownloadStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDownloadStatus)));
                _result.set_isAutoUpdate(_cursor.isNull(_cursorIndexOfIsAutoUpdate) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsAutoUpdate)));
                _result.set_updateFailTime(_cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUpdateFailTime)));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setSelIconUrl(_cursor.getString(_cursorIndexOfSelIconUrl));
                _result.setMeta(_cursor.getString(_cursorIndexOfMeta));
                // Boolean columns are stored as integers and decoded in two steps. NULL becomes
                // null, 0 becomes false, and any other value becomes true. For example, a stored 2
                // reads as true.
                if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
                    _tmpAutoLoad = null;
                } else {
                    _tmpAutoLoad = Integer.valueOf(_cursor.getInt(_cursorIndexOfAutoLoad));
                }
                if (_tmpAutoLoad == null) {
                    _tmpAutoLoad2 = null;
                } else {
                    _tmpAutoLoad2 = Boolean.valueOf(_tmpAutoLoad.intValue() != 0);
                }
                _result.setAutoLoad(_tmpAutoLoad2);
                // Time and version columns are read with getLong, and the remaining numeric
                // columns with getInt.
                _result.set_useTime(_cursor.isNull(_cursorIndexOfUseTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUseTime)));
                _result.set_updateVersion(_cursor.isNull(_cursorIndexOfUpdateVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateVersion)));
                _result.setOnlineTs(_cursor.isNull(_cursorIndexOfOnlineTs) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfOnlineTs)));
                _result.set_isNew(_cursor.isNull(_cursorIndexOfIsNew) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNew)));
                _result.set_downloadTime(_cursor.isNull(_cursorIndexOfDownloadTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDownloadTime)));
                _result.set_effectType(_cursor.isNull(_cursorIndexOfEffectType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfEffectType)));
                _result.set_tagType(_cursor.isNull(_cursorIndexOfTagType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTagType)));
                _result.setTagLink(_cursor.getString(_cursorIndexOfTagLink));
                _result.setTagExtra(_cursor.getString(_cursorIndexOfTagExtra));
                _result.setPanelTips(_cursor.getString(_cursorIndexOfPanelTips));
                _result.set_volumeControl(_cursor.isNull(_cursorIndexOfVolumeControl) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfVolumeControl)));
                _result.set_isMix(_cursor.isNull(_cursorIndexOfIsMix) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsMix)));
                _result.set_isTouchable(_cursor.isNull(_cursorIndexOfIsTouchable) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsTouchable)));
                _result.set_userFrontFacingCamera(_cursor.isNull(_cursorIndexOfUserFrontFacingCamera) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUserFrontFacingCamera)));
                _result.set_faceModeIcon(_cursor.isNull(_cursorIndexOfFaceModeIcon) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFaceModeIcon)));
                _result.set_isGame(_cursor.isNull(_cursorIndexOfIsGame) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsGame)));
                // field_forbid_scene decodes to an int list, while group_list and recommend_ids
                // decode to long lists.
                _result.set_forbidSceneList(JsonListConverters.fromJsonIntList(_cursor.getString(_cursorIndexOfForbidSceneList)));
                _result.set_isFilterable(_cursor.isNull(_cursorIndexOfIsFilterable) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsFilterable)));
                _result.set_isVoiceChange(_cursor.isNull(_cursorIndexOfIsVoiceChange) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVoiceChange)));
                _result.set_nodeType(_cursor.isNull(_cursorIndexOfNodeType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfNodeType)));
                _result.setRecommendIds(JsonListConverters.fromJsonLongList(_cursor.getString(_cursorIndexOfRecommendIds)));
                _result.set_collectionTime(_cursor.isNull(_cursorIndexOfCollectionTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCollectionTime)));
                _result.set_cyclicCount(_cursor.isNull(_cursorIndexOfCyclicCount) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCyclicCount)));
                _result.setShareText(_cursor.getString(_cursorIndexOfShareText));
                // valueOf is shared by the is_ar, is_visible and text_sticker conversions. Every
                // branch assigns it before its setter runs, so no value carries over from one
                // column to the next.
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmpIsAr = null;
                } else {
                    _tmpIsAr = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsAr));
                }
                if (_tmpIsAr == null) {
                    valueOf = null;
                } else {
                    valueOf = Boolean.valueOf(_tmpIsAr.intValue() != 0);
                }
                _result.setAr(valueOf);
                _result.setFilterSubtitle(_cursor.getString(_cursorIndexOfFilterSubtitle));
                _result.set_ratioLimited(_cursor.isNull(_cursorIndexOfRatioLimited) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfRatioLimited)));
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmpVisible = null;
                } else {
                    _tmpVisible = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVisible));
                }
                if (_tmpVisible == null) {
                    valueOf = null;
                } else {
                    valueOf = Boolean.valueOf(_tmpVisible.intValue() != 0);
                }
                _result.setVisible(valueOf);
                _result.set_smallIconType(_cursor.isNull(_cursorIndexOfSmallIconType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfSmallIconType)));
                _result.set_isLocationSticker(_cursor.isNull(_cursorIndexOfIsLocationSticker) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsLocationSticker)));
                _result.set_isNeedShowPlayGuidance(_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance)));
                _result.setAdjustBarConfig(_cursor.getString(_cursorIndexOfAdjustBarConfig));
                // business_sticker is kept as an Integer with no Boolean decoding, unlike
                // text_sticker below.
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _tmpBusinessSticker = null;
                } else {
                    _tmpBusinessSticker = Integer.valueOf(_cursor.getInt(_cursorIndexOfBusinessSticker));
                }
                // These fields are written directly rather than through setters, so no setter
                // logic runs for them.
                _result.businessSticker = _tmpBusinessSticker;
                _result.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                // The business_resource_path column fills the businessIcon field. The column name
                // and the field name do not match.
                _result.businessIcon = _cursor.getString(_cursorIndexOfBusinessResourcePath);
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmpTextSticker = null;
                } else {
                    _tmpTextSticker = Integer.valueOf(_cursor.getInt(_cursorIndexOfTextSticker));
                }
                if (_tmpTextSticker == null) {
                    valueOf = null;
                } else {
                    valueOf = Boolean.valueOf(_tmpTextSticker.intValue() != 0);
                }
                _result.setTextSticker(valueOf);
                _result.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                _result.setTextLimited(_cursor.isNull(_cursorIndexOfTextLimited) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTextLimited)));
                // isVoiceRecognition is read as a string, not as an integer flag. Its column name
                // is camelCase, unlike the snake_case names around it.
                _result.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _result.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _result.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
