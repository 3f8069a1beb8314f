package com.lemon.faceu.common.effectstg.room.dao;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the effect table to EffectInfo objects by hand, one column at a time.
 */
public class EffectDaoImpl extends BaseDao {
    private final RoomDatabase database;

    // Reads the collected effects that are in use, most recently collected first.
    @Override
    public List<EffectInfo> queryEffectsOrdered() {
        // Rows whose collection_time is NULL fail the > 0 test in SQL. So only effects with a
        // positive collection time and use_status exactly 1 come back. Rows with equal
        // collection_time have no defined order relative to each other.
        final String _sql = "SELECT * FROM effect WHERE collection_time > 0 AND use_status = 1 ORDER BY collection_time DESC";
        // The query has no bind arguments, so the statement is acquired with zero argument slots.
        // It is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indices are looked up by name once, before the loop, so the column order
            // produced by SELECT * does not matter. A renamed or dropped column throws
            // IllegalArgumentException here, and the finally block still closes the cursor.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfClickIcon = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTime = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessResourcePath = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            // The list is presized to the row count. With no matching rows the loop never runs and
            // an empty list, not null, is returned.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmpEffectId;
                // Each numeric column is checked with isNull first because getLong and getInt
                // return primitives and cannot report NULL. Without the check, an absent value
                // would reach the item as 0 instead of null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpEffectId = null;
                } else {
                    _tmpEffectId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.set_effectId(_tmpEffectId);
                final String _tmpName;
                // Text columns are read without an isNull check, so a NULL column is passed on as
                // null.
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnzipUrl;
                _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
                _item.setUnzipUrl(_tmpUnzipUrl);
                final Integer _tmpUseStatus;
                // The WHERE clause already restricts use_status to 1, so this value is always 1
                // for this query.
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmpUseStatus = null;
                } else {
                    _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmpUseStatus);
                final List<Long> _tmpGroupList;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfGroupList);
                // group_list is stored as JSON text and turned into a list of longs. The converter
                // receives the raw column string, including null.
                _tmpGroupList = com.lemon.faceu.common.effectstg.room.converter.JsonListConverters.fromJsonLongList(_tmp);
                _item.setGroupList(_tmpGroupList);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmpDisplayName);
                final Integer _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmpVersion);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmpType);
                final String _tmpZipUrl;
                _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
                // Column and property names differ here: zip_url is stored as the relative zip
                // URL.
                _item.setZipRelUrl(_tmpZipUrl);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final Integer _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloaded)) {
                    _tmpDownloadStatus = null;
                } else {
                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloaded);
                }
                _item.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmp_isAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmp_isAutoUpdate = null;
                } else {
                    _tmp_isAutoUpdate = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmp_isAutoUpdate);
                final Integer _tmp_updateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmp_updateFailTime = null;
                } else {
                    _tmp_updateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmp_updateFailTime);
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIcon);
                _item.setIconUrl(_tmpIconUrl);
                final String _tmpSelIconUrl;
                // click_icon is stored as the selected icon URL.
                _tmpSelIconUrl = _cursor.getString(_cursorIndexOfClickIcon);
                _item.setSelIconUrl(_tmpSelIconUrl);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                final Boolean _tmpAutoLoad;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAutoDown)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfAutoDown);
                }
                // NULL stays null and 0 becomes false. Any other stored integer, including
                // negative ones, becomes true.
                _tmpAutoLoad = _tmp_1 == null ? null : _tmp_1 != 0;
                _item.setAutoLoad(_tmpAutoLoad);
                final Long _tmp_useTime;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmp_useTime = null;
                } else {
                    _tmp_useTime = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmp_useTime);
                final Long _tmp_updateVersion;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmp_updateVersion = null;
                } else {
                    _tmp_updateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmp_updateVersion);
                final Long _tmpOnlineTs;
                if (_cursor.isNull(_cursorIndexOfOnlineTime)) {
                    _tmpOnlineTs = null;
                } else {
                    _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTime);
                }
                _item.setOnlineTs(_tmpOnlineTs);
                final Integer _tmp_isNew;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmp_isNew = null;
                } else {
                    _tmp_isNew = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmp_isNew);
                final Long _tmp_downloadTime;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmp_downloadTime = null;
                } else {
                    _tmp_downloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmp_downloadTime);
                final Integer _tmp_effectType;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmp_effectType = null;
                } else {
                    _tmp_effectType = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmp_effectType);
                final Integer _tmp_tagType;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmp_tagType = null;
                } else {
                    _tmp_tagType = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmp_tagType);
                final String _tmpTagLink;
                _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmpTagLink);
                final String _tmpTagExtra;
                _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmpTagExtra);
                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);
                final Integer _tmp_volumeControl;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmp_volumeControl = null;
                } else {
                    _tmp_volumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmp_volumeControl);
                final Integer _tmp_isMix;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmp_isMix = null;
                } else {
                    _tmp_isMix = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmp_isMix);
                final Integer _tmp_isTouchable;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmp_isTouchable = null;
                } else {
                    _tmp_isTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmp_isTouchable);
                final Integer _tmp_userFrontFacingCamera;
                if (_cursor.isNull(_cursorIndexOfUserFrontFacingCamera)) {
                    _tmp_userFrontFacingCamera = null;
                } else {
                    _tmp_userFrontFacingCamera = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                }
                _item.set_userFrontFacingCamera(_tmp_userFrontFacingCamera);
                final Integer _tmp_faceModeIcon;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmp_faceModeIcon = null;
                } else {
                    _tmp_faceModeIcon = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmp_faceModeIcon);
                final Integer _tmp_isGame;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmp_isGame = null;
                } else {
                    _tmp_isGame = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item.set_isGame(_tmp_isGame);
                final List<Integer> _tmp_forbidSceneList;
                final String _tmp_1_1;
                _tmp_1_1 = _cursor.getString(_cursorIndexOfForbidSceneList);
                // field_forbid_scene holds JSON text that is turned into a list of integers, not
                // longs.
                _tmp_forbidSceneList = com.lemon.faceu.common.effectstg.room.converter.JsonListConverters.fromJsonIntList(_tmp_1_1);
                _item.set_forbidSceneList(_tmp_forbidSceneList);
                final Integer _tmp_isFilterable;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmp_isFilterable = null;
                } else {
                    _tmp_isFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmp_isFilterable);
                final Integer _tmp_isVoiceChange;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmp_isVoiceChange = null;
                } else {
                    _tmp_isVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmp_isVoiceChange);
                final Integer _tmp_nodeType;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmp_nodeType = null;
                } else {
                    _tmp_nodeType = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmp_nodeType);
                final List<Long> _tmpRecommendIds;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRecommendIds);
                // recommend_ids holds JSON text that is turned into a list of longs.
                _tmpRecommendIds = com.lemon.faceu.common.effectstg.room.converter.JsonListConverters.fromJsonLongList(_tmp_2);
                _item.setRecommendIds(_tmpRecommendIds);
                final Long _tmp_collectionTime;
                // Because of the WHERE clause, this is never null here and is always greater than
                // 0.
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmp_collectionTime = null;
                } else {
                    _tmp_collectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmp_collectionTime);
                final Integer _tmp_cyclicCount;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmp_cyclicCount = null;
                } else {
                    _tmp_cyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmp_cyclicCount);
                final String _tmpShareText;
                _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmpShareText);
                final Boolean _tmpIsAr;
                final Integer _tmp_2_1;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmp_2_1 = null;
                } else {
                    _tmp_2_1 = _cursor.getInt(_cursorIndexOfIsAr);
                }
                // Same nullable mapping as auto_down: NULL stays null and any non-zero value
                // becomes true.
                _tmpIsAr = _tmp_2_1 == null ? null : _tmp_2_1 != 0;
                _item.setAr(_tmpIsAr);
                final String _tmpFilterSubtitle;
                _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmpFilterSubtitle);
                final Integer _tmp_ratioLimited;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmp_ratioLimited = null;
                } else {
                    _tmp_ratioLimited = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmp_ratioLimited);
                final Boolean _tmpVisible;
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                _tmpVisible = _tmp_3 == null ? null : _tmp_3 != 0;
                _item.setVisible(_tmpVisible);
                final Integer _tmp_smallIconType;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmp_smallIconType = null;
                } else {
                    _tmp_smallIconType = _cursor.getInt(_cursorIndexOfIconType);
                }
                _item.set_smallIconType(_tmp_smallIconType);
                final Integer _tmp_isLocationSticker;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmp_isLocationSticker = null;
                } else {
                    _tmp_isLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmp_isLocationSticker);
                final Integer _tmp_isNeedShowPlayGuidance;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmp_isNeedShowPlayGuidance = null;
                } else {
                    _tmp_isNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmp_isNeedShowPlayGuidance);
                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);
                // From here the business and text fields are assigned directly on the item rather
                // than through setters.
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                // business_resource_path is stored in businessIcon.
                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessResourcePath);
                final Boolean _tmpTextSticker;
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                _tmpTextSticker = _tmp_4 == null ? null : _tmp_4 != 0;
                _item.setTextSticker(_tmpTextSticker);
                _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmp_textLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmp_textLimited = null;
                } else {
                    _tmp_textLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmp_textLimited);
                // isVoiceRecognition is read as text, not as an integer flag. Its column name is
                // camelCase, unlike the other columns.
                _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
